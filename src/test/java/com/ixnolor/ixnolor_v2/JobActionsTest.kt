/*
 * Covers posting a job, managing the user's posted jobs, reporting a job and applying with a UPI
 * payment, through MainActivity and FakeApi with a saved session. Setup serves a feed with one
 * job, id 21, and a list of the user's jobs with one active and one closed. Tests queue further
 * answers before acting and rely on FakeApi serving them in order and repeating the last. The
 * helpers wait for shown text or exact request counts instead of sleeping, and body reads back the
 * JSON the app sent to check how form fields map to keys.
 */
package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import java.util.concurrent.TimeUnit.MILLISECONDS

/** Post a job, my posted jobs, report a job and apply with UPI, through MainActivity. */
@RunWith(AndroidJUnit4::class)
class JobActionsTest {
    /**
     * The id sets both the title and the reference, and the status follows the reference on
     * screen, e.g. mine(11, "Active") shows "JB-11 · Active".
     */
    private fun mine(id: Int, status: String) =
        """{"id":$id,"job_title":"Job $id","job_reference_no":"JB-$id","job_status_name":"$status","total_applications":3,"expires_at":"2025-07-01T00:00:00Z"}"""
    /**
     * confirmed_fake_jobs is derived from enabled: 2 - 2*1 = 0 when posting is allowed, and 2 - 0
     * = 2 when it is not. reason goes in raw, so callers pass "null" or an already quoted JSON
     * string.
     */
    private fun myJobs(jobs: String, enabled: Int = 1, reason: String = "null") =
        ok("""{"jobs":[$jobs],"posting_restriction":{"confirmed_fake_jobs":${2 - 2 * enabled},"posting_enabled":$enabled,"restriction_reason":$reason}}""")

    /**
     * Job 21 is the id that the report and payment bodies are later checked against.
     */
    private val api = FakeApi(signedIn = true) {
        on("GET /jobs/feed", ok("""{"jobs":[{"id":21,"job_title":"Delivery Rider","company_name":"QuickShip","workplace_address":"Pune"}],"pagination":{"has_more":false}}"""))
        on("GET /jobs/me", myJobs(mine(11, "Active") + "," + mine(12, "Closed")))
    }
    /**
     * The user's resume, answered after the apply dialog has composed: the test harness resumes
     * effects on OkHttp's thread, and a write racing the dialog's first composition can be missed.
     */
    private val resume = MockResponse().setHeader("Content-Type", "application/json").setHeadersDelay(500, MILLISECONDS)
        .setBody(ok("""{"resume":{"resume_id":5,"file_name":"asha-cv.pdf","status":"UPLOADED"}}"""))
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * FakeApi wraps the compose rule, so the base URL and the session are in place before the
     * activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    /**
     * Scrolls first, since the target may lie below the visible part of a scrolling form.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)
    /**
     * Parses the body of the last request on the route. readUtf8 drains the recorded buffer, so
     * each request's body can be read only once.
     */
    private fun body(route: String) = JSONObject(api.requestsTo(route).last().body.readUtf8())
    /** Waits until the text is on screen (one of its copies, when a dialog repeats it). */
    private fun shown(text: String, substring: Boolean = false) = compose.waitUntil(30_000) {
        val all = compose.onAllNodesWithText(text, substring)
        // Passes if any copy is displayed, because the same text can exist both behind and inside
        // a dialog.
        all.fetchSemanticsNodes().indices.any { all[it].isDisplayed() }
    }
    /**
     * This needs exact equality, so if the count overshoots n the wait times out instead of
     * passing.
     */
    private fun requests(route: String, n: Int) = compose.waitUntil(30_000) { api.requestsTo(route).size == n }
    /** Scrolls the tab's list to the text once it is loaded. */
    private fun scrollTo(text: String) = compose.waitUntil(30_000) {
        // onNode expects exactly one node with a scroll-to-index action, which is the current
        // tab's lazy list. The scroll throws until the text is loaded, so the wait retries.
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }
    /**
     * Waits for the first load of the user's jobs, so the restriction state is known before the
     * form is used.
     */
    private fun openPostTab() { compose.onNodeWithText("Post").performClick(); compose.waitUntil(30_000) { api.requestsTo("GET /jobs/me").isNotEmpty() } }
    private fun openJobDetails() {
        scrollTo("Delivery Rider")
        compose.onNodeWithText("Delivery Rider").performClick()
        shown("Apply · ₹100")
    }
    private fun submitReport() = compose.onNodeWithText("Submit report").performClick()

    @Test fun postJobPublishesAndReloadsMyJobsAndFeed() {
        // The first load gets an empty list. The queued second answer holds job 42 and then
        // repeats for any later load.
        api.set("GET /jobs/me", myJobs(""))
        api.on("GET /jobs/me", myJobs(mine(42, "Active")))
        api.on("POST /jobs/create", ok("""{"job_id":42,"job_reference_no":"JB-42"}""", "Job posted successfully."))
        openPostTab()
        type("Job title", "Field Technician"); type("Job category", "Repairs"); type("Location", "Pune")
        // Only the minimum is typed, and the preview shows "2–2 years" while max_experience is
        // sent as 2.0, so a blank maximum takes the minimum. "Fresher" maps to candidate_type
        // FRESHER.
        type("Description", "Fix appliances"); type("Minimum", "2")
        scrollTo("Fresher"); compose.onNodeWithText("Fresher").performClick()
        tap("Preview job post")
        shown("Job post preview"); shown("Experience: 2–2 years · Fresher")
        compose.onNodeWithText("Publish job").performClick()
        shown("Job posted successfully.")
        val sent = body("POST /jobs/create")
        assertEquals("Field Technician", sent.getString("job_title"))
        assertEquals("FRESHER", sent.getString("candidate_type"))
        assertEquals(2.0, sent.getDouble("max_experience"), 0.0)
        assertEquals("Repairs", sent.getString("job_category"))
        // A successful publish reloads both the feed and the user's jobs once, bringing each count
        // to 2.
        requests("GET /jobs/feed", 2)
        requests("GET /jobs/me", 2)
        scrollTo("JB-42 · Active")
    }

    @Test fun publishFailureShowsStatusAndKeepsPreview() {
        // The server's own message is not shown here. The screen reports "Unable to publish job
        // (422)." and keeps the preview open, even for the 2-letter title.
        api.on("POST /jobs/create", fail("Job title must be at least 3 characters."), 422)
        openPostTab()
        type("Job title", "QA"); tap("Preview job post")
        compose.onNodeWithText("Publish job").performClick()
        shown("Unable to publish job (422).")
        compose.onNodeWithText("Job post preview").assertIsDisplayed()
    }

    @Test fun myPostedJobsCloseAndReactivate() {
        // Each route gets a failing answer first, then a success. A 403 with an empty body shows a
        // generic message, while a 404 with a message shows that message.
        api.on("POST /jobs/close", "", 403)
        api.on("POST /jobs/close", ok(message = "Job closed."))
        api.on("POST /jobs/reactivate", fail("Job not found."), 404)
        api.on("POST /jobs/reactivate", ok(message = "Job reactivated for 30 days."))
        openPostTab()
        scrollTo("JB-11 · Active"); shown("Applications: 3 · Expires: 2025-07-01")
        // A refused request says so, not that the job was closed or reactivated.
        tap("Close job")
        shown("Unable to close job.")
        // Every close or reactivate, failed or not, reloads the user's jobs once, which is why the
        // count steps from 2 up to 5.
        requests("GET /jobs/me", 2)
        tap("Close job")
        shown("Job closed.")
        scrollTo("JB-12 · Closed")
        // Only job 11 is active and offers "Close job", and only job 12 is closed and offers
        // reactivation, so each body names that job.
        assertEquals(11, body("POST /jobs/close").getInt("job_id"))
        requests("GET /jobs/me", 3)
        tap("Reactivate · 30 days")
        shown("Job not found.")
        requests("GET /jobs/me", 4)
        tap("Reactivate · 30 days")
        shown("Job reactivated for 30 days.")
        assertEquals(12, body("POST /jobs/reactivate").getInt("job_id"))
        requests("GET /jobs/me", 5)
    }

    @Test fun postingRestrictionShowsReasonAndDisablesPreview() {
        // With enabled 0 the derived fake-job count is 2. The server's reason is shown as sent,
        // and the app also builds its own line from that count.
        api.set("GET /jobs/me", myJobs("", 0, "\"Posting is disabled because 2 of your jobs were confirmed as fake.\""))
        openPostTab()
        shown("Posting is disabled because 2 of your jobs were confirmed as fake.")
        compose.onNodeWithText("Preview job post").performScrollTo().assertIsNotEnabled()
        shown("Posting is disabled: 2 of your jobs were confirmed as fake.")
    }

    @Test fun reportFakeJobFromDetails() {
        api.on("POST /jobs/report", ok("""{"job_id":21}""", "Report submitted."))
        openJobDetails()
        compose.onNodeWithText("Report").performClick()
        tap("Fake job")
        // "Fake job" is sent as FAKE_JOB, and the optional details and link go as report_details
        // and evidence_reference.
        type("Details (optional)", "Asks for a deposit"); type("Evidence link (optional)", "https://x.example/ad")
        submitReport()
        // The app shows its own success text, not the server message "Report submitted.".
        shown("Fraud report submitted successfully.")
        compose.onNodeWithText("Done").assertIsDisplayed()
        val sent = body("POST /jobs/report")
        assertEquals(21, sent.getInt("job_id"))
        assertEquals("FAKE_JOB", sent.getString("reason_code"))
        assertEquals("Asks for a deposit", sent.getString("report_details"))
        assertEquals("https://x.example/ad", sent.getString("evidence_reference"))
    }

    @Test fun reportConflictShowsFallbackOrServerMessage() {
        // A 409 without a message falls back to the app's own text. After set swaps in a 409 with
        // a message, that message wins.
        api.on("POST /jobs/report", """{"success":false,"data":null}""", 409)
        openJobDetails()
        compose.onNodeWithText("Report").performClick()
        tap("Duplicate post"); submitReport()
        shown("You have already reported this job.")
        api.set("POST /jobs/report", fail("This job is already under review."), 409)
        submitReport()
        shown("This job is already under review.")
        assertEquals("DUPLICATE_POST", body("POST /jobs/report").getString("reason_code"))
    }

    @Test fun applyWithUploadedResumeSubmitsUtr() {
        api.on("GET /profile/resume", resume)
        api.on("POST /payments/submit-utr", ok("""{"payment_id":1,"payment_reference":"PAY-100001","payment_status":"PENDING_VERIFICATION"}""", "Payment submitted."))
        openJobDetails()
        compose.onNodeWithText("Apply · ₹100").performClick()
        // The resume answer is delayed (see its field), so waiting for its file name confirms it
        // reached the open dialog. Its resume_id of 5 is sent with the UTR.
        shown("Resume: asha-cv.pdf")
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithContentDescription("UPI QR code for Alex Sample").assertExists()
        compose.onNodeWithText("Alex Sample").assertExists()
        type("UPI transaction reference / UTR", "UTR12345678")
        compose.onNodeWithText("Proceed to payment").performClick()
        // Once the payment is accepted, the dialog shows the server's reference and status in
        // place of the pay button.
        shown("Payment reference: PAY-100001", substring = true)
        compose.onNodeWithText("Status: PENDING_VERIFICATION", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Proceed to payment").assertDoesNotExist()
        val sent = body("POST /payments/submit-utr")
        assertEquals(21, sent.getInt("job_id"))
        assertEquals(5, sent.getInt("resume_id"))
        assertEquals("UTR12345678", sent.getString("utr"))
    }

    @Test fun refusedUtrShowsServerMessageAndBackReturnsToResume() {
        api.on("GET /profile/resume", resume)
        api.on("POST /payments/submit-utr", fail("Enter a valid UTR of 8 to 30 letters or digits."), 422)
        openJobDetails()
        compose.onNodeWithText("Apply · ₹100").performClick()
        shown("Resume: asha-cv.pdf")
        compose.onNodeWithText("Continue").performClick()
        type("UPI transaction reference / UTR", "12")
        compose.onNodeWithText("Proceed to payment").performClick()
        // The 422 message is shown as sent, and Back returns to the resume step instead of closing
        // the dialog.
        shown("Enter a valid UTR of 8 to 30 letters or digits.")
        compose.onNodeWithText("Back").performClick()
        shown("Step 1 of 2 · Resume")
    }
}
