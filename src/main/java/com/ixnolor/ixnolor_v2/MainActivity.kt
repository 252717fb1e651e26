/*
 * Renders the app's sign-in and account screens with Jetpack Compose, and switches to the home
 * screen once the view model reports a session. MainActivity creates the AuthViewModel, collects
 * its state and passes the state's page, loading, error and email down to AuthFlow, together with
 * the view model's action methods. AuthFlow holds the form text locally, checks it on each button
 * press and calls the matching action only when the check passes. Field, SecretField and
 * ActionButton keep the controls on every page the same size and give them the same loading
 * behaviour.
 */
package com.ixnolor.ixnolor_v2

import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixnolor.ixnolor_v2.feature.authentication.viewmodel.AuthViewModel
import com.ixnolor.ixnolor_v2.feature.authentication.viewmodel.AuthViewModelFactory
import com.ixnolor.ixnolor_v2.feature.home.screen.AppHomeScreen
import com.ixnolor.ixnolor_v2.ui.theme.Ixnolor_v2Theme

/**
 * Single Compose entry point that renders either the auth flow or the product home depending on
 * session state.
 */
class MainActivity : ComponentActivity() {
    /**
     * Builds the whole UI inside the theme, so every composable below picks up its colours and
     * typography.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Ixnolor_v2Theme {
                val app = applicationContext
                // The factory receives the application context rather than the activity. The
                // viewModel() call returns the same instance across recompositions for as long as
                // this activity's ViewModel store holds it.
                val vm: AuthViewModel = viewModel(factory = AuthViewModelFactory(app))
                // Each new state value emitted by the view model recomposes this block with the
                // fresh page, loading, error, email and loggedIn values.
                val state by vm.state.collectAsState()
                // The Unit key means restore runs once, when this content first enters
                // composition, and not on later recompositions.
                LaunchedEffect(Unit) { vm.restore() }
                // Keyed on the error text, so a toast appears when the text changes to something
                // non-blank. The same message emitted twice in a row does not restart the effect
                // and does not toast again.
                LaunchedEffect(state.error) {
                    if (state.error.isNotBlank()) Toast.makeText(this@MainActivity, state.error, Toast.LENGTH_LONG).show()
                }
                // The loggedIn flag alone chooses the screen. Passing method references lets
                // AuthFlow trigger navigation and network actions without holding the view model
                // itself.
                if (state.loggedIn) AppHomeScreen(vm::logout) else AuthFlow(state.page, state.loading, state.error, state.email, vm::show, vm::register, vm::login, vm::verify, vm::resend, vm::forgot, vm::reset)
            }
        }
    }
}

/**
 * Draws one auth page chosen by the page string. Local checks set error, and the page's callback
 * runs only when error is empty after the check. The message parameter carries the view model's
 * error, which is shown below the form.
 */
@Composable
fun AuthFlow(
    page: String,
    loading: Boolean,
    message: String,
    emailInitial: String,
    navigate: (String) -> Unit,
    register: (String, String, String, String) -> Unit,
    login: (String, String) -> Unit,
    verify: (String) -> Unit,
    resend: () -> Unit,
    forgot: (String) -> Unit,
    reset: (String, String) -> Unit,
) {
    // Apart from email and error, these values are remembered without a key, so text survives page
    // switches. For example, a password typed on the login page still fills the register page's
    // Password field.
    var fullName by remember { mutableStateOf("") }
    // Keyed on emailInitial: when the view model supplies a new email, the field resets to it.
    // Otherwise the user's edits are kept.
    var email by remember(emailInitial) { mutableStateOf(emailInitial) }
    var mobile by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var otp by remember { mutableStateOf("") }
    var loginId by remember { mutableStateOf("") }
    // Keyed on page, so a check's message stays shown until the next press or a page change.
    var error by remember(page) { mutableStateOf("") }
    // The scroll modifier comes before the padding, so the 24dp inset scrolls together with the
    // content and the form stays reachable on short screens or with the keyboard open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("ixnoLor", style = MaterialTheme.typography.headlineLarge, color = MaterialTheme.colorScheme.primary)
        Text("People Helping People Find Jobs", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(28.dp))
        // Any page value not listed here, "login" included, falls through to the sign-in form.
        when (page) {
            "forgot" -> {
                Text("Reset password", style = MaterialTheme.typography.headlineSmall)
                Field("Registered email", email) { email = it }
                ActionButton("Send reset code", loading) {
                    // Error is assigned first and then read, so the outcome is shown by the error
                    // Text below the form whether or not the check passes.
                    error = if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) "" else "Enter a valid email address."
                    if (error.isEmpty()) forgot(email)
                }
                TextButton(onClick = { navigate("login") }) { Text("Back to login") }
            }
            "register" -> {
                Text("Create your account", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(16.dp))
                Field("Full name", fullName) { fullName = it }
                Field("Email address", email) { email = it }
                Field("10-digit mobile number", mobile) { mobile = it }
                SecretField("Password", password) { password = it }
                SecretField("Confirm password", confirmPassword) { confirmPassword = it }
                ActionButton("Create account", loading) {
                    // The when stops at the first rule that fails, so only one message appears.
                    // For example, a 9-character mobile number reports the mobile rule even if the
                    // passwords also differ.
                    error = when {
                        fullName.trim().length < 2 -> "Enter your full name."
                        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> "Enter a valid email."
                        mobile.length != 10 -> "Enter a valid 10-digit mobile number."
                        password.length < 8 -> "Password must be at least 8 characters."
                        password != confirmPassword -> "Passwords do not match."
                        else -> ""
                    }
                    // Name and email are trimmed before sending, but mobile and password go out
                    // exactly as typed.
                    if (error.isEmpty()) register(fullName.trim(), email.trim(), mobile, password)
                }
                TextButton(onClick = { navigate("login") }) { Text("Already registered? Login") }
            }
            "otp" -> {
                Text("Verify your email", style = MaterialTheme.typography.headlineSmall)
                Text("Enter the 6-digit code sent to $email")
                // Input is reduced to digits and cut at six characters, so pasting "12a345678"
                // stores "123456".
                Field("6-digit OTP", otp) { otp = it.filter { c -> c.isDigit() }.take(6) }
                ActionButton("Verify OTP", loading) {
                    // Because the field already keeps only digits, a length of exactly 6 is all
                    // this check needs.
                    error = if (otp.length == 6) "" else "Enter the 6-digit OTP."
                    if (error.isEmpty()) verify(otp)
                }
                TextButton(onClick = resend) { Text("Resend OTP") }
                TextButton(onClick = { navigate("register") }) { Text("Back to registration") }
            }
            "reset" -> {
                Text("Choose a new password", style = MaterialTheme.typography.headlineSmall)
                Field("Email", email) { email = it }
                Field("6-digit OTP", otp) { otp = it.filter { c -> c.isDigit() }.take(6) }
                SecretField("New password", password) { password = it }
                SecretField("Confirm password", confirmPassword) { confirmPassword = it }
                ActionButton("Reset password", loading) {
                    error = when {
                        otp.length != 6 -> "Enter the 6-digit OTP."
                        password.length < 8 -> "Password must be at least 8 characters."
                        password != confirmPassword -> "Passwords do not match."
                        else -> ""
                    }
                    // Only the code and the new password are handed to reset.
                    if (error.isEmpty()) reset(otp, password)
                }
                TextButton(onClick = { navigate("login") }) { Text("Back to login") }
            }
            else -> {
                Text("Welcome back!", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(14.dp))
                Field("Email or mobile number", loginId) { loginId = it }
                SecretField("Password", password) { password = it }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                    TextButton(onClick = { navigate("forgot") }) { Text("Forgot password?") }
                }
                ActionButton("Sign in", loading) {
                    // Blank fields block the call. The login id is trimmed on sending, but the
                    // password is not.
                    error = if (loginId.isBlank() || password.isBlank()) "Enter your email/mobile and password." else ""
                    if (error.isEmpty()) login(loginId.trim(), password)
                }
                TextButton(onClick = { navigate("register") }) { Text("New user? Create an account") }
            }
        }
        // Shows the local check result from this page's last button press.
        if (error.isNotBlank()) Text(error, color = MaterialTheme.colorScheme.error)
        // Shows the view model's message, in the same error colour but in a smaller text style, so
        // it can appear together with a local error.
        if (message.isNotBlank()) Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A full-width, single-line outlined text field with 5dp vertical spacing, so stacked fields line
 * up.
 */
@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth().padding(vertical = 5.dp), label = { Text(label) }, singleLine = true)

/**
 * Same layout as Field, but the visual transformation masks the displayed characters while value
 * still holds the real text.
 */
@Composable
private fun SecretField(label: String, value: String, onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth().padding(vertical = 5.dp), label = { Text(label) }, singleLine = true, visualTransformation = PasswordVisualTransformation())

/**
 * Disabled while loading is true, which stops repeated presses from sending another request before
 * the current one finishes.
 */
@Composable
private fun ActionButton(label: String, loading: Boolean, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth().height(52.dp), enabled = !loading) {
        // The 20dp spinner replaces the label, so the button keeps its 52dp height while loading.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(label)
    }
