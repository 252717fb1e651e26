/*
 * Shows the user's skills next to the jobs matched to them, and lets the user edit those skills
 * locally and save them. SkillMatchesScreen keeps all the screen state in remembered Compose state
 * and loads it through refresh whenever the token changes. Matches are filtered by a minimum
 * percentage and sorted before being drawn as MatchJobCard items. The save button hands the raw
 * state holders to saveSkills, so that call can write the skills, matches, saving flag and error
 * outside this composable's scope. MatchJobCard only renders one record and reports clicks through
 * the callbacks it receives.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixnolor.ixnolor_v2.feature.jobs.api.SkillApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.MatchedJobRecord
import com.ixnolor.ixnolor_v2.feature.jobs.model.SkillCatalogItem
import com.ixnolor.ixnolor_v2.feature.jobs.model.UserSkillItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Drives the whole screen: skill search, the editable skill list, the save action, the percentage
 * filter and the job list. The api calls use the token as a Bearer header, and onJobSelected
 * receives the tapped job unchanged.
 */
@Composable
fun SkillMatchesScreen(
    modifier: Modifier = Modifier,
    api: SkillApi,
    token: String,
    onJobSelected: (MatchedJobRecord) -> Unit,
) {
    val scope = rememberCoroutineScope()
    var catalog by remember { mutableStateOf<List<SkillCatalogItem>>(emptyList()) }
    // Kept as a MutableState object, not only as a delegated var, because saveSkills needs the
    // holder itself to write the list from a coroutine; the same applies to matchesState,
    // savingState and errorState.
    val mySkillsState = remember { mutableStateOf<List<UserSkillItem>>(emptyList()) }
    var mySkills by mySkillsState
    val matchesState = remember { mutableStateOf<List<MatchedJobRecord>>(emptyList()) }
    var matches by matchesState
    var search by remember { mutableStateOf("") }
    // Starts true so the first frame shows the spinner instead of an empty-state message before
    // the initial refresh has run.
    var loading by remember { mutableStateOf(true) }
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var minPercent by remember { mutableIntStateOf(0) }
    // Stores job ids rather than positions, so a card stays expanded when re-sorting or changing
    // the filter moves it.
    var expandedJobIds by remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Runs the two requests one after the other. The matches request still runs when the skills
    // request fails, and when both fail the matches message wins because it is written last. A
    // thrown exception skips every step after it.
    suspend fun refresh() {
        loading = true
        try {
            val skillsResponse = api.getSkills("Bearer $token")
            val skillsBody = skillsResponse.body()
            if (skillsResponse.isSuccessful && skillsBody?.success == true) {
                catalog = skillsBody.data?.catalog.orEmpty()
                mySkills = skillsBody.data?.my_skills.orEmpty()
            } else {
                error = skillsBody?.message ?: "Unable to load skills."
            }
            val matchesResponse = api.getMatches("Bearer $token")
            val matchesBody = matchesResponse.body()
            if (matchesResponse.isSuccessful && matchesBody?.success == true) {
                matches = matchesBody.data?.jobs.orEmpty()
            } else {
                error = matchesBody?.message ?: "Unable to load job matches."
            }
        } catch (e: CancellationException) {
            // Replaced by a newer refresh (a new token), which owns the spinner from here.
            throw e
        } catch (e: Exception) {
            error = e.localizedMessage ?: "Unable to connect."
        } finally {
            // A refresh that was cancelled leaves the flag alone, so it cannot turn off the
            // spinner that belongs to the refresh replacing it.
            if (currentCoroutineContext().isActive) loading = false
        }
    }

    // Restarts on every new token: the effect running with the old token is cancelled and a fresh
    // refresh begins.
    LaunchedEffect(token) { refresh() }

    // Recomputed only when matches or minPercent change. Jobs are sorted by percentage from
    // highest to lowest. Ties fall back to created_at as a descending string comparison, and a
    // null date counts as "" and so sorts last. For example, with a filter of 70, jobs at 65, 90
    // and two at 80 become 90, then the two 80s with the newer date first, and the 65 is dropped.
    val filtered = remember(matches, minPercent) {
        matches
            .filter { it.match_percentage >= minPercent }
            .sortedWith(compareByDescending<MatchedJobRecord> { it.match_percentage }.thenByDescending { it.created_at ?: "" })
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header, search, skill editing, save button, filter and results all share one lazy list,
        // so the whole screen scrolls as one and only the job cards are lazily composed items.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Jobs matched to your skills", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text(
                        "See how your skills align with each opportunity and identify what you could learn next.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    OutlinedTextField(
                        value = search,
                        onValueChange = { search = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Search skills") },
                        singleLine = true,
                    )
                }
            }

            // Catalog skills matching the search that are not selected yet
            val suggestions = catalog.filter { it.skill_name.contains(search, true) && mySkills.none { my -> my.skill_id == it.id } }.take(8)
            // The blank check matters: contains("") is true for every name, so an empty query
            // would otherwise list the first eight catalog skills.
            if (suggestions.isNotEmpty() && search.isNotBlank()) {
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column {
                            suggestions.forEach { skill ->
                                Text(
                                    text = skill.skill_name,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Changes only the local list, with no network call.
                                            // Nothing reaches the server until the save button is
                                            // pressed, and the recommended jobs keep showing the
                                            // last loaded matches until then.
                                            mySkills = mySkills + UserSkillItem(skill.id, skill.skill_name)
                                            search = ""
                                        }
                                        .padding(12.dp),
                                )
                            }
                        }
                    }
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("My skills (${mySkills.size})", fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.weight(1f))
                        Text("${mySkills.size} selected", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                    if (mySkills.isEmpty()) {
                        Text("No skills added yet. Search above and select your skills.", style = MaterialTheme.typography.bodySmall)
                    } else {
                        mySkills.forEach { skill ->
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Text(skill.skill_name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                                // Removes every entry carrying this skill_id. Like adding, this is
                                // local only until saved.
                                TextButton(onClick = { mySkills = mySkills.filter { it.skill_id != skill.skill_id } }, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)) { Text("Remove") }
                            }
                        }
                    }
                }
            }

            // Copied into a local val so the null check smart-casts. The delegated property cannot
            // be smart-cast.
            val message = error
            if (message != null) {
                // The message stays on screen until something writes error again, because nothing
                // in refresh resets it.
                item { Text(message, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
            }

            item {
                Button(
                    // saveSkills sends the local list and reloads the matches after a save.
                    onClick = { scope.launch { saveSkills(api, token, savingState, errorState, mySkillsState, matchesState) } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                ) {
                    if (saving) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(if (saving) "Saving…" else "Save my skills")
                }
            }

            item {
                HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Recommended jobs", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.weight(1f))
                    Text("${filtered.size} found", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
                Text("Filter by skill match", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each chip sets a minimum percentage, and "All" maps to 0, which keeps every
                    // job. Only the chip whose value equals minPercent shows as selected.
                    listOf(0 to "All", 50 to "50%+", 70 to "70%+", 90 to "90%+").forEach { (value, label) ->
                        FilterChip(
                            selected = minPercent == value,
                            onClick = { minPercent = value },
                            label = { Text(label) },
                        )
                    }
                }
            }

            when {
                loading -> {
                    item { Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
                }
                mySkills.isEmpty() -> {
                    item {
                        EmptyState(
                            title = "No matches yet",
                            description = "Add at least one skill to unlock personalized job matches.",
                        )
                    }
                }
                matches.isEmpty() -> {
                    item {
                        EmptyState(
                            title = "No jobs matched yet",
                            description = "As new jobs are posted, matches will appear based on your skills.",
                        )
                    }
                }
                filtered.isEmpty() -> {
                    item {
                        EmptyState(
                            title = "No matches for this filter",
                            description = "Choose a lower percentage, even 0%, to review all matched jobs.",
                        )
                    }
                }
                else -> {
                    // Keys use job ids, which must be unique within the list because LazyColumn
                    // rejects duplicate keys. The expand callback toggles the id in and out of the
                    // set.
                    items(filtered, key = { it.id }) { job ->
                        MatchJobCard(
                            job = job,
                            expanded = expandedJobIds.contains(job.id),
                            onExpand = {
                                expandedJobIds = if (expandedJobIds.contains(job.id)) expandedJobIds - job.id else expandedJobIds + job.id
                            },
                            onOpen = { onJobSelected(job) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders a single matched job. It keeps no state of its own: expansion comes from the caller
 * through expanded, and both buttons only invoke the given callbacks.
 */
@Composable
internal fun MatchJobCard(
    job: MatchedJobRecord,
    expanded: Boolean,
    onExpand: () -> Unit,
    onOpen: () -> Unit,
) {
    // Clamped so the label and progress bar stay in range. A reported 130 shows as 100% with a
    // full bar, and -5 shows as 0%.
    val percent = job.match_percentage.coerceIn(0, 100)
    // Skill names arrive as one comma-separated string. For example, "Kotlin, ,SQL " becomes
    // [Kotlin, SQL]. A null string becomes "", which splits into one blank entry that the filter
    // removes, so the result is an empty list.
    val matched = job.matched_skills.orEmpty().split(',').map { it.trim() }.filter { it.isNotBlank() }
    val missing = job.missing_skills.orEmpty().split(',').map { it.trim() }.filter { it.isNotBlank() }
    // Blank or null parts are dropped before joining, so a job with only a state name shows just
    // that name with no stray comma, and a job with neither shows no location line.
    val location = listOfNotNull(job.city_name?.takeIf { it.isNotBlank() }, job.state_name?.takeIf { it.isNotBlank() }).joinToString(", ")

    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(job.job_title ?: "Job opportunity", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(job.company_name?.takeIf { it.isNotBlank() } ?: "Nexora member", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    if (location.isNotBlank()) Text(location, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("$percent%", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text("skill match", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
            // The bar uses the clamped percentage converted to a fraction between 0 and 1.
            LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                // These counts come straight from the record and are not derived from the parsed
                // lists, so they can differ from the sizes shown in the breakdown.
                Text("${job.matched_count} of ${job.required_count} required skills matched", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.weight(1f))
                TextButton(onClick = onExpand, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)) {
                    Text(if (expanded) "Hide breakdown" else "Why this match?")
                }
            }
            // The breakdown is composed only when expanded is true, so collapsed cards never lay
            // out the skill lists.
            if (expanded) {
                HorizontalDivider()
                Text("Your matching skills (${matched.size})", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                Text(
                    if (matched.isNotEmpty()) matched.joinToString(" · ") else "No required skills matched yet.",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text("Skills you could add (${missing.size})", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                Text(
                    if (missing.isNotEmpty()) missing.joinToString(" · ") else "You have all the listed required skills.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "This percentage compares your saved skills with the skills listed for this job. It is not a guarantee of selection.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onOpen) { Text("Open") }
            }
        }
    }
}
