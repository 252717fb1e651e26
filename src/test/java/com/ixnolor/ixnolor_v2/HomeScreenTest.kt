/*
 * Drives the signed-in home screen of MainActivity against FakeApi, and each test picks its first
 * feed answer by its own method name. The rule chain runs TestName first, so the name is set when
 * FakeApi's setup lambda runs. FakeApi comes next and starts the server, points the base URL at it
 * and saves the session. The compose rule then launches the activity. Tests swap in later answers
 * with api.set before a retry or a search, and they check the recorded feed requests for query
 * parameters and counts.
 */
package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import java.util.concurrent.TimeUnit

/**
 * This is the key FakeApi matches on: the method, a space and the encoded path, with no query
 * string. So every feed page, search and retry draws from this one queue.
 */
private const val FEED = "GET /jobs/feed"

/** AppHomeScreen from MainActivity with a signed-in user; the first feed answer depends on the test. */
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    /**
     * methodName is read inside FakeApi's setup lambda, so this rule must be the outermost link of
     * the chain or the name would not be set yet.
     */
    private val name = TestName()
    /**
     * The pagination case queues two pages. FakeApi repeats its last answer, so any extra request
     * would get "Job Three" again, and the test checks that none is made. The loading case delays
     * the body by 3 seconds so the loading text stays up long enough to be found.
     */
    private val api = FakeApi(signedIn = true) {
        when (name.methodName) {
            "loadingShowsUntilTheFeedAnswers" -> on(FEED, MockResponse().setHeader("Content-Type", "application/json").setBody(page(job(1, "Android Developer"))).setBodyDelay(3, TimeUnit.SECONDS))
            "feedErrorShowsItsMessageAndRetryReloads", "bellListsStatusMessagesUntilMarkedRead" -> on(FEED, fail("Feed is down."), 503)
            "emptyFeedSaysNoActiveJobs" -> on(FEED, page())
            "listEndLoadsTheNextPageAndAppendsIt" -> { on(FEED, page(job(1, "Job One"), job(2, "Job Two"), more = true)); on(FEED, page(job(3, "Job Three"))) }
            else -> on(FEED, page(job(1, "Android Developer"), job(2, "Data Analyst")))
        }
    }
    /**
     * This is the innermost rule, so the activity starts only after the fake server and the
     * session exist.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name).around(api).around(compose)

    /**
     * The id sets both the job id and the reference, e.g. job(1, …) gives "JOB-1", shown as
     * "Reference: JOB-1". The fixed place, type and mode make up the card line "Pune · Full-time ·
     * Remote".
     */
    private fun job(id: Int, title: String) = """{"id":$id,"job_title":"$title","company_name":"Acme","workplace_address":"Pune","salary_display":"₹30,000 / month","employment_type_name":"Full-time","work_mode_name":"Remote","experience_level_name":"Mid level","category_name":"IT","created_at":"2025-05-01 10:00:00","job_reference_no":"JOB-$id"}"""
    /**
     * Only has_more varies; the other pagination numbers are fixed whatever the job count.
     * has_more decides whether reaching the list end asks for another page.
     */
    private fun page(vararg jobs: String, more: Boolean = false) = ok("""{"jobs":[${jobs.joinToString(",")}],"pagination":{"total":9,"limit":20,"offset":0,"has_more":$more}}""", "Jobs loaded.")
    /**
     * Returns the URL of the i-th feed request in arrival order. It throws when fewer than i+1
     * have arrived, so callers first wait for that text or count.
     */
    private fun feedAsk(i: Int) = api.requestsTo(FEED)[i].requestUrl!!
    private fun awaitAsks(n: Int) = compose.waitUntil(30_000) { api.requestsTo(FEED).size >= n }

    /** Scrolls the screen's list (or the first one) until the text shows, waiting for it to arrive. */
    private fun show(text: String) {
        // performScrollToNode throws while the list is not composed or the item has not arrived
        // yet. runCatching turns that into false, so waitUntil keeps polling until the scroll
        // succeeds or 30 seconds pass.
        compose.waitUntil(30_000) { runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess }
        compose.onAllNodesWithText(text)[0].assertIsDisplayed()
    }

    @Test fun headerAndHomeShowBrandBannerAndLiveJobCards() {
        // "Sign out" only appears once the signed-in header has composed, so the assertions below
        // don't race the first frame.
        compose.waitForText("Sign out")
        listOf("ixnoLor", "Sign out", "Your next opportunity starts here", "Ad · Home banner advertisement").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.onNodeWithContentDescription("Notifications").assertIsDisplayed()
        listOf("Android Developer", "Pune · Full-time · Remote", "Data Analyst", "Ad · Sponsored feed placement", "Know someone looking for work?").forEach(::show)
        // The first home load starts at offset 0 and sends no keyword, so q is absent rather than
        // blank.
        assertEquals("0", feedAsk(0).queryParameter("offset"))
        assertEquals(null, feedAsk(0).queryParameter("q"))
    }

    @Test fun loadingShowsUntilTheFeedAnswers() {
        // The 3 second body delay from setup keeps this text visible. Once the page arrives it
        // must be gone.
        show("Loading live opportunities…")
        show("Android Developer")
        compose.onNodeWithText("Loading live opportunities…").assertDoesNotExist()
    }

    @Test fun feedErrorShowsItsMessageAndRetryReloads() {
        show("Feed is down.")
        // This replaces the queued 503 answer, so only the retry succeeds. Two requests in all
        // show that Retry reloads exactly once.
        api.set(FEED, page(job(1, "Android Developer")))
        compose.onNodeWithText("Retry").performClick()
        show("Android Developer")
        compose.onNodeWithText("Feed is down.").assertDoesNotExist()
        assertEquals(2, api.requestsTo(FEED).size)
    }

    @Test fun emptyFeedSaysNoActiveJobs() = show("No active jobs yet")

    /**
     * The first page holds 2 jobs with has_more true, so reaching its end asks for offset 2, the
     * number already loaded. "Job One" still being there shows the page was appended, and the
     * count stays 2 because the second page ends the list.
     */
    @Test fun listEndLoadsTheNextPageAndAppendsIt() {
        show("Job Three")
        assertEquals("2", feedAsk(1).queryParameter("offset"))
        show("Job One")
        compose.waitForIdle()
        assertEquals(2, api.requestsTo(FEED).size)
    }

    @Test fun saveToggleFlipsSaveJobAndSaved() {
        show("Android Developer")
        // Taps the first card's bookmark. Its description flips to "Saved", and a second tap
        // leaves no "Saved" node.
        compose.onAllNodes(hasContentDescription("Save job"))[0].performClick()
        compose.onNodeWithContentDescription("Saved").assertIsDisplayed()
        compose.onNodeWithContentDescription("Saved").performClick()
        compose.onNodeWithContentDescription("Saved").assertDoesNotExist()
    }

    @Test fun homeButtonsOpenFindJobsWithTheKeywordAndPostAJob() {
        compose.waitForText("Sign out")
        // The home keyword travels as q on the second feed request. The Find jobs tab then opens
        // with "kotlin" still in its field.
        compose.onNodeWithText("Job title, skill or location").performTextInput("kotlin")
        compose.onNodeWithText("Find jobs").performClick()
        awaitAsks(2)
        assertEquals("kotlin", feedAsk(1).queryParameter("q"))
        show("Advanced filters")
        compose.onNodeWithText("kotlin").assertIsDisplayed()
        compose.onNodeWithText("Home").performClick()
        compose.onNodeWithText("Post a job · Free").performClick()
        compose.onNodeWithText("Posting is free").assertIsDisplayed()
    }

    @Test fun findJobsSendsFiltersSkipsBlanksAndClearAllFiltersClearsThem() {
        compose.waitForText("Sign out")
        compose.onNodeWithText("Search").performClick()
        // Scrolls to `at`, then types into the last node with that label, because a label can
        // appear more than once. "Minimum" is the clearest case: the first such field gets "1" and
        // the last gets "20000", after scrolling to "Search jobs".
        fun type(label: String, text: String, at: String = label) = show(at).also { compose.onAllNodesWithText(label).run { get(fetchSemanticsNodes().size - 1) }.performTextInput(text) }
        type("Job title, company, skill or keyword", "kotlin")
        type("City, state or location", "Pune")
        type("Job category", "IT")
        listOf("Full-time", "Remote").forEach { show(it); compose.onNodeWithText(it).performClick() }
        show("Minimum")
        compose.onAllNodesWithText("Minimum")[0].performTextInput("1")
        type("Minimum", "20000", "Search jobs")
        api.set(FEED, page(job(5, "Kotlin Developer")))
        show("Search jobs")
        compose.onNodeWithText("Search jobs").performClick()
        show("Kotlin Developer")
        compose.onNodeWithText("Data Analyst").assertDoesNotExist()
        // Index 1 is the search, since index 0 was the initial home load. Both "max" fields were
        // left blank and must be left out of the query, and a new search starts at offset 0.
        val asked = feedAsk(1)
        mapOf("q" to "kotlin", "location" to "Pune", "category" to "IT", "employment_type" to "Full-time", "work_mode" to "Remote",
            "experience_min" to "1", "salary_min" to "20000", "experience_max" to null, "salary_max" to null, "offset" to "0",
        ).forEach { (key, value) -> assertEquals(key, value, asked.queryParameter(key)) }
        api.set(FEED, page())
        show("Clear all filters")
        compose.onNodeWithText("Clear all filters").performClick()
        show("No jobs found")
        // After "Clear all filters", the third request must carry none of the earlier filters, and
        // the keyword field is emptied.
        val cleared = feedAsk(2)
        listOf("q", "location", "category", "employment_type", "work_mode", "experience_min", "salary_min").forEach { assertEquals(it, null, cleared.queryParameter(it)) }
        compose.onNodeWithText("kotlin").assertDoesNotExist()
    }

    @Test fun tappingACardOpensJobDetails() {
        show("Android Developer")
        compose.onNodeWithText("Android Developer").performClick()
        // Every line comes from job(1, …), and the ₹100 price appears both on the Apply button and
        // in the fee note checked below.
        listOf("Posted by: Acme", "Location: Pune", "Salary: ₹30,000 / month", "Experience: Mid level", "Reference: JOB-1", "Apply · ₹100", "Report", "Close")
            .forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.onNodeWithText("₹100 per application", substring = true).performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Apply · ₹100").assertDoesNotExist()
    }

    @Test fun appliedAndChatTabsShowTheirCards() {
        compose.waitForText("Sign out")
        compose.onNodeWithText("Applied").performClick()
        listOf("Application status guide", "Shortlisted", "Payment history").forEach(::show)
        compose.onNodeWithText("Chat").performClick()
        show("Private application conversations")
    }

    /**
     * Each failed load adds a status message, so two 503 answers make the bell's badge read "2".
     * Marking one as read leaves one "Mark as read". "Mark all as read" clears the rest and
     * disables itself, and after Close the badge is gone.
     */
    @Test fun bellListsStatusMessagesUntilMarkedRead() {
        show("Feed is down.")
        api.set(FEED, fail("Still down."), 503)
        compose.onNodeWithText("Retry").performClick()
        show("Still down.")
        compose.onNodeWithContentDescription("Notifications").assertTextContains("2").performClick()
        compose.onNodeWithText("Notifications").assertIsDisplayed()
        listOf("Feed is down.", "Still down.").forEach { compose.onNode(hasText(it) and hasAnyAncestor(isDialog())).assertIsDisplayed() }
        compose.onAllNodesWithText("Mark as read")[0].performClick()
        assertEquals(1, compose.onAllNodesWithText("Mark as read").fetchSemanticsNodes().size)
        compose.onNodeWithText("Mark all as read").performClick()
        compose.onNodeWithText("Mark as read").assertDoesNotExist()
        compose.onNodeWithText("Mark all as read").assertIsNotEnabled()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Mark all as read").assertDoesNotExist()
        compose.onNodeWithText("2").assertDoesNotExist()
    }
}
