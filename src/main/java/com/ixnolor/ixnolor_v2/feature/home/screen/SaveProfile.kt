/*
 * Saves the profile form, held in Compose MutableState fields, through ProfileApi, then reloads
 * the fields from the server's reply and refreshes the completion score and recommendations.
 * isSaving is true for the whole call, while statusMessage and statusIsError report the outcome to
 * the screen.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableState
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRequest

/**
 * experience is sent as given, while experienceText is never read here and is only overwritten
 * from the server's reply.
 */
internal suspend fun saveProfile(
    sessionManager: SessionManager,
    isSaving: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    statusIsError: MutableState<Boolean>,
    profileApi: ProfileApi,
    experience: Double,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    gender: MutableState<String>,
    dateOfBirth: MutableState<String>,
    headline: MutableState<String>,
    about: MutableState<String>,
    profileVisibility: MutableState<String>,
    email: MutableState<String>,
    mobile: MutableState<String>,
    experienceText: MutableState<String>,
    profileCompletionScore: MutableState<Int>,
    profileRecommendations: MutableState<List<String>>,
) {
    isSaving.value = true
    val token = sessionManager.token()
    // No request is made without a token, and isSaving is cleared here because the early return
    // skips the final reset.
    if (token == null) {
        statusMessage.value = "Session expired. Please sign in again."
        statusIsError.value = true
        isSaving.value = false
        return
    }
    // Exceptions from building the request or from the network call end up in onFailure instead of
    // escaping.
    runCatching {
        // Blank optional text becomes null rather than an empty string, so a headline of "  " is
        // sent as null. first_name is trimmed but still sent when blank.
        val request = ProfileRequest(
            first_name = firstName.value.trim(),
            last_name = lastName.value.trim().takeIf { it.isNotBlank() },
            gender = gender.value,
            date_of_birth = dateOfBirth.value.takeIf { it.isNotBlank() },
            headline = headline.value.trim().takeIf { it.isNotBlank() },
            about_me = about.value.trim().takeIf { it.isNotBlank() },
            total_experience = experience,
            profile_visibility = profileVisibility.value,
        )
        profileApi.saveProfile("Bearer $token", request)
    }.onSuccess { response ->
        val body = response.body()
        // All three checks must hold, so a 200 reply whose success flag is false takes the error
        // branch.
        if (response.isSuccessful && body?.success == true && body.data != null) {
            val data = body.data
            fill(
                firstName,
                lastName,
                email,
                mobile,
                gender,
                dateOfBirth,
                headline,
                about,
                experienceText,
                profileVisibility,
                profileCompletionScore,
                data,
            )
            // The success message is set only after this refresh returns.
            refreshCompletion(
                api = profileApi,
                completion = profileCompletionScore,
                recommendations = profileRecommendations,
                bearer = token,
            )
            statusMessage.value = "Your profile has been saved."
            statusIsError.value = false
        } else {
            // Prefers the server's own message, from the body or the error body; otherwise falls
            // back to the HTTP status, e.g. "Unable to save profile (500).".
            statusMessage.value = body?.message ?: serverMessage(response) ?: "Unable to save profile (${response.code()})."
            statusIsError.value = true
        }
    }.onFailure {
        statusMessage.value = it.message ?: "Unable to save profile."
        statusIsError.value = true
    }
    // Reached after both onSuccess and onFailure.
    isSaving.value = false
}
