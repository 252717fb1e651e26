/*
 * Saves the selected skills to the server, then reloads the job matches, reporting through the
 * shared Compose states.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableState
import com.ixnolor.ixnolor_v2.feature.jobs.api.SkillApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.MatchedJobRecord
import com.ixnolor.ixnolor_v2.feature.jobs.model.SaveSkillsRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.SkillSaveItem
import com.ixnolor.ixnolor_v2.feature.jobs.model.UserSkillItem

internal suspend fun saveSkills(
    skillApi: SkillApi,
    token: String,
    saving: MutableState<Boolean>,
    message: MutableState<String?>,
    selected: MutableState<List<UserSkillItem>>,
    matches: MutableState<List<MatchedJobRecord>>,
) {
    // Stays true for the whole call; the finally block resets it even after a failure or
    // exception.
    saving.value = true
    message.value = null

    try {
        val response = skillApi.saveSkills(
            authorization = "Bearer $token",
            request = SaveSkillsRequest(
                skills = selected.value.map {
                    // A missing experience value becomes 0 months, and a missing proficiency
                    // becomes Beginner.
                    SkillSaveItem(
                        skill_id = it.skill_id,
                        experience_months = it.experience_months ?: 0,
                        proficiency_level = it.proficiency_level ?: "Beginner",
                    )
                },
            ),
        )

        val body = response.body()
        // An HTTP error, an empty body or success set to false all stop the call here, before the
        // matches are reloaded.
        if (!response.isSuccessful || body == null || !body.success) {
            message.value = serverMessage(response) ?: "Unable to save skills."
            return
        }

        // Replaces the selection with the server's saved list; a null data or my_skills clears it.
        selected.value = body.data?.my_skills.orEmpty()
        message.value = "Your skills have been saved. Job matches are refreshed."

        // Reload the job matches so they reflect the newly saved skills.
        val matchesResponse = skillApi.getMatches("Bearer $token")
        // A failed reload is ignored, so the success message stays and the old matches remain.
        if (matchesResponse.isSuccessful) {
            val matchesBody = matchesResponse.body()
            if (matchesBody?.success == true) {
                matches.value = matchesBody.data?.jobs.orEmpty()
            }
        }
    } catch (error: Exception) {
        // A null exception message falls back to the generic text.
        message.value = error.localizedMessage ?: "Unable to save skills."
    } finally {
        saving.value = false
    }
}
