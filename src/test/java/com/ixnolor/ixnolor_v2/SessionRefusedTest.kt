/*
 * Launches MainActivity with a saved token while the fake server answers GET /auth/me with 401 and
 * an error body, and checks that the app stays on the sign-in screen.
 */
package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** A saved token that the server no longer accepts keeps the sign-in screen. */
@RunWith(AndroidJUnit4::class)
class SessionRefusedTest {
    private val api = FakeApi(signedIn = true) { set("GET /auth/me", fail("Your session has expired. Please sign in again."), 401) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    @Test
    fun refusedTokenStaysOnSignIn() {
        // Waits up to 30 seconds for the token check to reach the server. waitForIdle then lets
        // the refused reply be handled, so the sign-in check below cannot pass before home could
        // appear.
        compose.waitUntil(30_000) { api.requestsTo("GET /auth/me").isNotEmpty() }
        compose.waitForIdle()
        compose.onNodeWithText("Welcome back!").assertExists()
        compose.onNodeWithText("Sign out").assertDoesNotExist()
    }
}
