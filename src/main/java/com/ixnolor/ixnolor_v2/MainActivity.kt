package com.ixnolor.ixnolor_v2

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Ixnolor_v2Theme {
                val app = applicationContext
                // The application context is passed so the view model never holds the activity.
                val vm: AuthViewModel = viewModel(factory = AuthViewModelFactory(app))
                val state by vm.state.collectAsState()
                // Runs each time this content enters composition, including after the activity is
                // recreated, while the view model itself is kept.
                LaunchedEffect(Unit) { vm.restore() }
                // Keyed on the message text, so a repeated identical message shows no second
                // toast, and a blank message (no message) shows none at all.
                LaunchedEffect(state.message) {
                    if (state.message.isNotBlank()) Toast.makeText(this@MainActivity, state.message, Toast.LENGTH_LONG).show()
                }
                if (state.authenticated) AppHomeScreen(vm::logout) else AuthFlow(state.page, state.loading, state.message, state.email, vm::show, vm::register, vm::login, vm::verify, vm::resend, vm::forgot, vm::reset)
            }
        }
    }
}
