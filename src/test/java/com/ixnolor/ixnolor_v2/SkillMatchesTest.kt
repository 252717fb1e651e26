/*
 * Drives the Matches destination against a fake server that has a three-skill catalogue, Java as
 * the one saved skill, and jobs that match two of three required skills. Each test opens the tab
 * through open. That helper waits for the bottom label, clicks it and waits for a given text. The
 * tests then check search and add, removal, saving with its request body and the reload that
 * follows, refused saves, sorting and filter chips, the match breakdown, and the job dialog.
 * Recorded requests are inspected for headers, bodies and how many times matches were fetched.
 */
package com.ixnolor.ixnolor_v2

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixnolor.ixnolor_v2.FakeApi.Companion.fail
import com.ixnolor.ixnolor_v2.FakeApi.Companion.ok
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Matches destination (SkillMatchesScreen) against a faked API. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp") // tall enough for the header, my skills and the job cards at once
class SkillMatchesTest {
    private val catalog = """[{"id":1,"skill_name":"Kotlin"},{"id":2,"skill_name":"Java"},{"id":3,"skill_name":"JavaScript"}]"""
    private val java = """{"skill_id":2,"skill_name":"Java","experience_months":24,"proficiency_level":"Expert"}"""
    /**
     * The default reply holds Java as the only saved skill. Passing another list of skill objects
     * changes my_skills only.
     */
    private fun skills(mine: String = java) = ok("""{"catalog":$catalog,"my_skills":[$mine]}""")
    private fun matches(vararg jobs: String) = ok("""{"has_skills":true,"jobs":[${jobs.joinToString(",")}]}""")
    /**
     * Every job shares one company, one location and one skill split (Kotlin and Java matched, SQL
     * missing, 2 of 3), so jobs differ only by id, title and match_percentage.
     */
    private fun job(id: Int, title: String, pct: Int) =
        """{"id":$id,"job_title":"$title","company_name":"Acme","city_name":"Pune","state_name":"MH","required_skills":"Kotlin, Java, SQL",""" +
            """"matched_count":2,"required_count":3,"matched_skills":"Kotlin, Java","missing_skills":"SQL","match_percentage":$pct}"""

    private val api = FakeApi(signedIn = true) {
        on("GET /profile/skills", skills())
        on("GET /jobs/matches", matches(job(1, "Kotlin dev", 67)))
    }
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    private fun open(waitFor: String) {
        compose.waitForText("Matches")
        compose.onNodeWithText("Matches").performClick()
        shown(waitFor)
    }
    private fun press(text: String) = compose.onNodeWithText(text).assertIsDisplayed().performClick()
    /**
     * Waits for the text and also requires it to be displayed, not just present in the tree.
     */
    private fun shown(text: String) { compose.waitForText(text); compose.onNodeWithText(text).assertIsDisplayed() }

    @Test fun loadsCatalogueMySkillsAndEmptyMatches() {
        api.set("GET /jobs/matches", matches())
        open("No jobs matched yet")
        shown("My skills (1)")
        shown("Java")
        assertEquals("Bearer test-token", api.requestsTo("GET /profile/skills")[0].getHeader("Authorization"))
    }

    @Test fun searchSuggestsUnselectedCatalogueSkillsAndAddsOne() {
        open("Kotlin dev")
        compose.onNodeWithText("Search skills").performTextInput("jav")
        compose.waitForText("JavaScript")
        // Java is already mine, so only JavaScript is suggested.
        compose.onAllNodesWithText("Java").assertCountEquals(1)
        compose.onNodeWithText("JavaScript").performClick()
        shown("My skills (2)")
        // Exactly one JavaScript node must remain after the pick, so it is not shown both as a
        // saved skill and as a suggestion.
        compose.onAllNodesWithText("JavaScript").assertCountEquals(1)
    }

    @Test fun removeDropsSkillAndShowsNoMatchesYet() {
        open("Kotlin dev")
        press("Remove")
        shown("My skills (0)")
        shown("No matches yet")
        compose.onNodeWithText("Kotlin dev").assertDoesNotExist()
    }

    @Test fun saveSendsSkillsThenReloadsMatches() {
        // These replies are added to the ones from the constructor. The first matches reply
        // (Kotlin dev) serves the load on opening, and this one serves the reload after saving.
        api.on("POST /profile/skills", skills("""$java,{"skill_id":1,"skill_name":"Kotlin"}"""))
        api.on("GET /jobs/matches", matches(job(2, "Android lead", 90)))
        open("Kotlin dev")
        compose.onNodeWithText("Search skills").performTextInput("Kot")
        compose.waitForText("Kotlin")
        compose.onNodeWithText("Kotlin").performClick()
        press("Save my skills")
        shown("Your skills have been saved. Job matches are refreshed.")
        // The body lists the skills in selection order, without skill_name. Java keeps its 24
        // months and Expert, while the newly added Kotlin is sent with 0 months and Beginner.
        assertEquals(
            """{"skills":[{"skill_id":2,"experience_months":24,"proficiency_level":"Expert"},{"skill_id":1,"experience_months":0,"proficiency_level":"Beginner"}]}""",
            api.requestsTo("POST /profile/skills").single().body.readUtf8(),
        )
        shown("Android lead")
        // Two fetches: one when the tab opens and one for the reload after the save.
        assertEquals(2, api.requestsTo("GET /jobs/matches").size)
        compose.onNodeWithText("Kotlin dev").assertDoesNotExist()
    }

    @Test fun refusedSaveShowsServerMessageElseFallback() {
        api.on("POST /profile/skills", fail("Unknown skill_id: 9."), 422)
        // The test relies on the two saves getting these replies in the order they were
        // registered. The 422 message is shown as sent, and the empty 500 body leaves the app's
        // fallback text.
        api.on("POST /profile/skills", "", 500)
        open("Kotlin dev")
        press("Save my skills")
        shown("Unknown skill_id: 9.")
        press("Save my skills")
        shown("Unable to save skills.")
        // Neither failed save triggers a matches reload, and the skill list stays as it was.
        assertEquals(1, api.requestsTo("GET /jobs/matches").size)
        shown("My skills (1)")
    }

    @Test fun matchesSortedByPercentageAndFilteredByChips() {
        api.set("GET /jobs/matches", matches(job(1, "Low", 40), job(2, "High", 75), job(3, "Mid", 60)))
        open("High")
        fun titles() = compose.screenText().filter { it in listOf("Low", "High", "Mid") }
        // Jobs arrive at 40, 75 and 60 percent and must be listed highest first.
        assertEquals(listOf("High", "Mid", "Low"), titles())
        shown("3 found")
        // Each chip hides the jobs below its threshold: 50%+ keeps 75 and 60, 70%+ keeps only 75,
        // and 90%+ keeps none.
        press("50%+")
        compose.waitUntil { titles() == listOf("High", "Mid") }
        press("70%+")
        compose.waitUntil { titles() == listOf("High") }
        press("90%+")
        shown("No matches for this filter")
        shown("0 found")
        press("All")
        compose.waitUntil { titles().size == 3 }
    }

    @Test fun whyThisMatchShowsBreakdown() {
        open("Kotlin dev")
        press("Why this match?")
        shown("Your matching skills (2)")
        // The breakdown joins the job's matched_skills "Kotlin, Java" with a middle dot.
        shown("Kotlin · Java")
        shown("Skills you could add (1)")
        shown("SQL")
        press("Hide breakdown")
        compose.onNodeWithText("Skills you could add (1)").assertDoesNotExist()
    }

    @Test fun openShowsJobDetailsDialogToApply() {
        open("Kotlin dev")
        press("Open")
        // These lines come from required_skills and from city_name joined with state_name.
        compose.onNodeWithText("Skills: Kotlin, Java, SQL").assertIsDisplayed()
        compose.onNodeWithText("Location: Pune, MH").assertIsDisplayed()
        compose.onNodeWithText("Apply · ₹100").assertIsDisplayed().performClick()
        compose.waitForText("Step 1 of 2 · Resume")
    }
}
