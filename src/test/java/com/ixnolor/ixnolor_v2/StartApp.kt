package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app's start here: MainActivity under Robolectric against the API at the
 * `ixnolor.api.baseUrl` setting (the stand-in in stubs/). Prints what the screen shows. Run by the
 * README's start command only; the ordinary test run leaves it out. With `ixnolor.login` and
 * `ixnolor.password` set, it signs in first and prints the home screen.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println("ixnoLor started against ${System.getProperty("ixnolor.api.baseUrl")}; the screen shows:")
        compose.screenText().forEach { println("  $it") }
        val login = System.getProperty("ixnolor.login") ?: return
        compose.onNodeWithText("Email or mobile number").performTextInput(login)
        compose.onNodeWithText("Password").performTextInput(System.getProperty("ixnolor.password").orEmpty())
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Sign out")
        compose.waitUntil(30_000) { compose.screenText().none { it.startsWith("Loading") } }
        println("Signed in as $login; the screen shows:")
        compose.screenText().forEach { println("  $it") }
    }
}
