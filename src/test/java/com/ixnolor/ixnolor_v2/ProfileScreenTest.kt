/*
 * Runs the Profile tab of MainActivity against FakeApi, covering loading, saving, checks before a
 * save, picking the date of birth, the preview, resume upload and download, and sign-out. Setup
 * serves a profile and a 50% completion, and tests queue further answers before calling open. The
 * form is one scrolling column that ends in a Sign out button, so press scrolls there before
 * clicking. Resume picking goes through Robolectric shadows: pick answers the document-picker
 * request with a content URI. The Docs provider supplies that URI's name and type, and the shadow
 * content resolver supplies its bytes.
 */
package com.ixnolor.ixnolor_v2

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The Profile destination on a phone-sized screen; the M3 date picker is wider than the default one. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileScreenTest {
    /**
     * Every test starts from this profile and a single recommendation at 50%.
     */
    private val api = FakeApi(signedIn = true) {
        on("GET /profile", profile())
        on("GET /profile/completion", completion(50, "Write a short summary about yourself."))
    }
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    /**
     * Turns a value into a JSON string literal. null stays null, and Kotlin interpolates it as the
     * JSON literal null, e.g. q(null) gives null while q("x") gives "\"x\"".
     */
    private fun q(v: String?) = v?.let { "\"$it\"" }
    /**
     * done fills profile_completion. dob and about may be null, which q turns into JSON nulls.
     */
    private fun profile(dob: String? = "1990-04-07", headline: String = "Nurse", about: String? = null, done: Int = 50) =
        ok("""{"user_id":7,"first_name":"Asha","last_name":"Verma","email":"asha@example.com","mobile":"9876543210","gender":"Female","date_of_birth":${q(dob)},"headline":"$headline","about_me":${q(about)},"total_experience":3.0,"profile_visibility":"Public","profile_completion":$done}""")
    /**
     * Holds one recommendation, which the screen lists as "• message" under the percentage.
     */
    private fun completion(p: Int, step: String) = ok("""{"completion_percentage":$p,"recommendations":[{"section":"s","message":"$step"}]}""")
    /**
     * A file_size of 2048 bytes is shown as "2.0 KB" next to the status.
     */
    private val resume = ok("""{"resume":{"resume_id":5,"file_name":"cv.pdf","file_size":2048,"content_type":"application/pdf","status":"UPLOADED"}}""")

    private fun open() {
        // Waits for the bottom bar item, then for the "Profile loaded." status, which appears once
        // GET /profile has answered.
        compose.waitForText("Profile")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Profile loaded.")
    }
    /**
     * Scrolls the labelled field into view and returns it for asserting, typing or clicking.
     */
    private fun field(label: String) = compose.onNodeWithText(label).performScrollTo()
    private fun shown(text: String) = compose.onNodeWithText(text).assertIsDisplayed()
    /**
     * The header also has "Sign out", and the scrollable-ancestor check picks the button at the
     * end of the form.
     */
    private val end get() = compose.onNode(hasText("Sign out") and hasAnyAncestor(hasScrollAction()))
    /** Scrolls to the end of the form, as a user does to reach Save, then presses a button in view. */
    private fun press(text: String) {
        end.performScrollTo()
        // After scrolling to the end the button must be on screen, because shown asserts it is
        // displayed. waitForIdle then lets the click's work settle.
        shown(text).performClick()
        compose.waitForIdle()
    }
    /**
     * Returns the body of the latest save. Reading drains it, so each save can be read once.
     */
    private fun saved(): String = api.requestsTo("POST /profile").last().body.readUtf8()

    @Test fun loadsProfileWithReadOnlyContactsAndCompletion() {
        open()
        shown("50% completed")
        shown("• Write a short summary about yourself.")
        field("First name").assert(hasText("Asha"))
        field("Last name").assert(hasText("Verma"))
        listOf("Email" to "asha@example.com", "Mobile" to "9876543210").forEach { (label, value) ->
            field(label).assert(hasText(value)).assert(SemanticsMatcher.expectValue(SemanticsProperties.IsEditable, false))
        }
    }

    @Test fun savesEditsThenRefillsFromServerAndRefreshesCompletion() {
        api.on("GET /profile/completion", completion(67, "Upload your resume."))
        api.set("POST /profile", profile(headline = "Senior Nurse", about = "Ward nurse", done = 60))
        open()
        field("First name").performTextClearance()
        // A blank first name is refused on the device with a message, and the second press sends
        // the full form.
        press("Save profile")
        shown("Please enter your first and last name.")
        field("First name").performTextInput("Asha")
        field("About (optional)").performTextInput("Ward nurse")
        field("Experience (optional)").performTextReplacement("5.5")
        press("Save profile")
        compose.waitForText("Your profile has been saved.")
        shown("Your profile has been saved.")
        // The exact body leaves out email and mobile, sends the experience as the number 5.5 and
        // keeps the untouched fields as loaded.
        assertEquals("""{"first_name":"Asha","last_name":"Verma","gender":"Female","date_of_birth":"1990-04-07","headline":"Nurse","about_me":"Ward nurse","total_experience":5.5,"profile_visibility":"Public"}""", saved())
        // The save answer's headline replaces the form's value, which shows the form refills from
        // the server. The second completion fetch picks up the queued 67% answer.
        field("Headline (optional)").assert(hasText("Senior Nurse"))
        assertEquals(2, api.requestsTo("GET /profile/completion").size)
        field("67% completed").assertIsDisplayed()
        shown("• Upload your resume.")
    }

    @Test fun refusedSaveShowsServerMessage() {
        api.set("POST /profile", fail("Total experience must be a number from 0 to 60."), 422)
        open()
        press("Save profile")
        compose.waitForText("Total experience must be a number from 0 to 60.")
        shown("Total experience must be a number from 0 to 60.")
    }

    @Test fun dateOfBirthIsRequiredThenPickedFromCalendar() {
        api.set("GET /profile", profile(dob = null))
        api.set("POST /profile", profile())
        open()
        press("Save profile")
        shown("Please select your date of birth.")
        // A missing date of birth stops the save before any request is sent.
        assertTrue(api.requestsTo("POST /profile").isEmpty())
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Date of birth"))).performScrollTo().performClick()
        // Day 1 of the current month is always in the picker's first visible month, and its node
        // is found by its US-format label.
        val day = LocalDate.now().withDayOfMonth(1)
        compose.onNode(hasText(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true)).performClick()
        compose.onNodeWithText("OK").performClick()
        // The field shows dd/MM/yyyy, but the body sends LocalDate's ISO form, yyyy-MM-dd.
        field("Date of birth").assert(hasText(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))))
        press("Save profile")
        compose.waitForText("Your profile has been saved.")
        assertTrue(saved().contains(""""date_of_birth":"$day""""))
    }

    @Test fun previewShowsProfileWithEditAndClose() {
        open()
        field("Preview profile").performClick()
        shown("Profile preview")
        shown("Asha Verma")
        shown("Edit")
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Profile preview").assertDoesNotExist()
    }

    /**
     * Answers queries with one row whose display name is the URI's last segment, so the app sees
     * the picked name. The type follows the extension: ".pdf" gives application/pdf, anything else
     * text/plain.
     */
    class Docs : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(u.lastPathSegment)) }
        override fun getType(u: Uri) = if (u.toString().endsWith(".pdf")) "application/pdf" else "text/plain"
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Presses "Choose PDF resume" and answers the document picker with a file from the Docs provider. */
    private fun pick(name: String, bytes: ByteArray) {
        press("Choose PDF resume")
        val activity = shadowOf(compose.activity)
        // This is the picker launch the activity made for a result. Its action must be
        // ACTION_OPEN_DOCUMENT.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val uri = Uri.parse("content://test.docs/$name")
        // The stream must be registered before the result is delivered, so the app can read the
        // bytes when it opens the URI.
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun uploadsPickedPdfAndShowsNameSizeAndStatus() {
        // The provider must be registered under "test.docs" before picking, or the picked URI
        // would not resolve.
        Robolectric.setupContentProvider(Docs::class.java, "test.docs")
        api.on("GET /profile/resume", ok("""{"resume":null}"""))
        api.on("GET /profile/resume", resume)
        api.on("POST /profile/resume", ok("""{"resume_id":5,"original_file_name":"cv.pdf","file_size":2048,"status":"UPLOADED"}"""))
        open()
        // 8 header bytes plus 2040 zeros make 2048 bytes, which shows as "2.0 KB".
        pick("cv.pdf", "%PDF-1.4".toByteArray() + ByteArray(2040))
        compose.waitForText("Resume uploaded successfully.")
        shown("Resume uploaded successfully.")
        val body = api.requestsTo("POST /profile/resume").single().body.readUtf8()
        // The multipart part must be named "resume" and carry the picked name, with the PDF header
        // in its content.
        assertTrue(body.contains("""name="resume"; filename="cv.pdf"""") && body.contains("%PDF-1.4"))
        shown("Resume uploaded")
        shown("cv.pdf")
        shown("Status: UPLOADED • 2.0 KB")
    }

    @Test fun uploadRejectsNonPdfAndEmptyFiles() {
        Robolectric.setupContentProvider(Docs::class.java, "test.docs")
        open()
        // A .txt name gives text/plain and is refused. A .pdf of 0 bytes fails the size range.
        // Neither one reaches the server.
        pick("notes.txt", "hello".toByteArray())
        compose.waitForText("Please select a PDF file only.")
        shown("Please select a PDF file only.")
        pick("empty.pdf", ByteArray(0))
        compose.waitForText("Resume must be between 1 byte and 10 MB.")
        shown("Resume must be between 1 byte and 10 MB.")
        assertTrue(api.requestsTo("POST /profile/resume").isEmpty())
    }

    @Test fun downloadsResumeToCacheAndOffersPdfViewer() {
        api.on("GET /profile/resume", resume)
        api.on("GET /profile/resume/download", MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4 cv"))
        open()
        compose.waitForText("View / Download Resume")
        press("View / Download Resume")
        compose.waitForText("Resume downloaded. Choose a PDF viewer to open it.")
        shown("Resume downloaded. Choose a PDF viewer to open it.")
        // The download is requested with the resume_id from the resume answer, and it is saved in
        // the cache under the file's name.
        assertEquals("5", api.requestsTo("GET /profile/resume/download").single().requestUrl!!.queryParameter("resume_id"))
        assertEquals("%PDF-1.4 cv", File(compose.activity.cacheDir, "cv.pdf").readText())
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a VIEW intent with a content URI from the app's file provider, the PDF
        // type and a read grant.
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        assertEquals("com.ixnolor.ixnolor_v2.fileprovider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun signOutFromProfileReturnsToSignIn() {
        api.on("POST /auth/logout", ok("""{"logged_out":true}"""))
        open()
        // Uses the form's Sign out. The app calls logout once and returns to the sign-in screen.
        end.performScrollTo().performClick()
        compose.waitForText("Welcome back!")
        assertEquals(1, api.requestsTo("POST /auth/logout").size)
    }
}
