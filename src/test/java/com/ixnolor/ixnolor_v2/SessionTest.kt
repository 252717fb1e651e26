/*
 * Starts MainActivity with a saved token against a fake server that has an empty feed and a logout
 * route. The tests check that the token is sent on GET /auth/me and that sign-out returns to the
 * sign-in screen and clears the stored token, whether the server accepts the logout or refuses it
 * with 401. A last test checks that resource ids resolve to their expected entry names.
 */
package com.ixnolor.ixnolor_v2

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** A saved session at start: restore, sign out, and the resources the app loads. */
@RunWith(AndroidJUnit4::class)
class SessionTest {
    private val api = FakeApi(signedIn = true) {
        on("GET /jobs/feed", ok("""{"jobs":[],"pagination":{"has_more":false}}"""))
        on("POST /auth/logout", ok("""{"logged_out":true}""", "Signed out successfully."))
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The chain starts the fake server before the activity launches and stops it after the
     * activity, so the requests made at start already reach it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun savedValidTokenOpensHomeThenSignOutClearsIt() {
        compose.waitForText("Sign out")
        assertEquals("Bearer test-token", api.requestsTo("GET /auth/me").first().getHeader("Authorization"))
        compose.onNodeWithText("Sign out").performClick()
        compose.waitForText("Welcome back!")
        assertEquals(1, api.requestsTo("POST /auth/logout").size)
        // A new SessionManager built from the application context must find no token left after
        // sign-out.
        assertNull(SessionManager(context).token())
    }

    @Test
    fun refusedServerSignOutStillClearsTheSavedToken() {
        // The logout reply can still be replaced inside the test body, because logout is only
        // requested when Sign out is clicked below.
        api.set("POST /auth/logout", fail("Invalid or expired token."), 401)
        compose.waitForText("Sign out")
        compose.onNodeWithText("Sign out").performClick()
        compose.waitForText("Welcome back!")
        assertNull(SessionManager(context).token())
    }

    @Test
    fun resourcesMatchTheIdsInR() {
        val res = context.resources
        assertEquals("ixnoLor", res.getString(R.string.app_name))
        mapOf(R.drawable.upi_payment_qr to "upi_payment_qr", R.drawable.ixnolor_logo to "ixnolor_logo", R.mipmap.ic_launcher to "ic_launcher",
            R.color.teal_700 to "teal_700", R.style.Theme_Ixnolor_v2 to "Theme.Ixnolor_v2", R.xml.file_paths to "file_paths")
            .forEach { (id, name) -> assertEquals(name, res.getResourceEntryName(id)) }
        // Loading the drawable, on top of the name check, fails the test if the QR image cannot be
        // loaded.
        res.getDrawable(R.drawable.upi_payment_qr, null)
    }
}
