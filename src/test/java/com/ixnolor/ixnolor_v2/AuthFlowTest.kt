package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Sign-in jobs from MainActivity, signed out at start, on a phone-sized screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthFlowTest {
    private val api = FakeApi {
        on("POST /auth/register", ok("""{"user_id":12,"user_uuid":"u-12","account_status":"PENDING_VERIFICATION"}""", "Registration successful. Enter the OTP."))
        on("POST /auth/verify-otp", ok(message = "Email verified successfully. Please sign in."))
        on("POST /auth/resend-otp", ok(message = "A new OTP has been sent to your email."))
        on("POST /auth/forgot-password", ok(message = "A password reset code has been sent to your email."))
        on("POST /auth/reset-password", ok(message = "Password reset successfully. Please sign in."))
        on("GET /jobs/feed", ok("""{"jobs":[],"pagination":{"has_more":false}}"""))
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun press(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()
    private fun body(route: String) = JSONObject(api.requestsTo(route).last().body.readUtf8())

    private fun register() {
        press("New user? Create an account")
        type("Full name", "Asha Verma"); type("Email address", "asha@example.com"); type("10-digit mobile number", "9876543210")
        type("Password", "secret123"); type("Confirm password", "secret123")
        press("Create account")
        compose.waitForText("Verify your email")
    }

    @Test
    fun registerThenVerifyOtpLeadsToSignIn() {
        register()
        assertEquals("asha@example.com", body("POST /auth/register").getString("email"))
        type("6-digit OTP", "12-34-56")
        press("Verify OTP")
        compose.waitForText("Welcome back!")
        compose.waitForText("Email verified successfully. Please sign in.")
        val sent = body("POST /auth/verify-otp")
        assertEquals(12, sent.getInt("user_id")); assertEquals("123456", sent.getString("otp"))
    }

    @Test
    fun resendOtpSendsTheRegisteredUser() {
        register()
        press("Resend OTP")
        compose.waitForText("A new OTP has been sent to your email.")
        assertEquals(12, body("POST /auth/resend-otp").getInt("user_id"))
    }

    @Test
    fun signInOpensHomeAndSavesTheToken() {
        api.on("POST /auth/login", ok("""{"access_token":"tok-1","token_type":"Bearer","expires_in":86400,"user":{"id":12,"full_name":"Asha Verma"}}""", "Login successful."))
        type("Email or mobile number", " 9876543210 "); type("Password", "secret123")
        press("Sign in")
        compose.waitForText("Sign out")
        assertEquals("tok-1", SessionManager(ApplicationProvider.getApplicationContext()).token())
        assertEquals("9876543210", body("POST /auth/login").getString("identifier"))
    }

    @Test
    fun forgotThenResetPasswordReturnsToSignIn() {
        press("Forgot password?")
        type("Registered email", "asha@example.com")
        press("Send reset code")
        compose.waitForText("Choose a new password")
        type("6-digit OTP", "654321"); type("New password", "newsecret1"); type("Confirm password", "newsecret1")
        press("Reset password")
        compose.waitForText("Welcome back!")
        val sent = body("POST /auth/reset-password")
        assertEquals("asha@example.com", sent.getString("email")); assertEquals("newsecret1", sent.getString("new_password"))
    }

    @Test
    fun localChecksShowTheirMessageAndSendNothing() {
        press("Sign in")
        compose.waitForIdle()
        compose.onNodeWithText("Enter your email/mobile and password.").assertIsDisplayed()
        press("New user? Create an account")
        type("Full name", "A")
        press("Create account")
        compose.waitForIdle()
        compose.onNodeWithText("Enter your full name.").assertIsDisplayed()
        compose.onNodeWithText("Enter your email/mobile and password.").assertDoesNotExist()
        assertEquals(0, api.requests.size)
        // A press that passes the checks clears the last check's message.
        press("Already registered? Login")
        press("Sign in")
        type("Email or mobile number", "asha@example.com"); type("Password", "wrong-pass")
        press("Sign in")
        compose.waitForText("Not found.")
        compose.onNodeWithText("Enter your email/mobile and password.").assertDoesNotExist()
    }

    @Test
    fun serverRefusalShowsItsMessage() {
        api.on("POST /auth/login", fail("Invalid email/mobile or password."), 401)
        type("Email or mobile number", "asha@example.com"); type("Password", "wrong-pass")
        press("Sign in")
        compose.waitForText("Invalid email/mobile or password.")
        compose.onNodeWithText("Welcome back!").assertExists()
    }
}
