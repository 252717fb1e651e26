/*
 * Publishes a new job post from the posting form, whose fields arrive as Compose state holders.
 * Form values are read once and normalised into a JobCreateRequest, which is sent to createJob
 * with a bearer header. The outcome is written to publishMessage. The preview is hidden only after
 * a confirmed success. isPublishing is cleared on every exit path, including exceptions.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobCreateRequest

internal suspend fun publishJobPost(
    deadline: String,
    jobApi: JobApi,
    token: String,
    title: MutableState<String>,
    category: MutableState<String>,
    location: MutableState<String>,
    description: MutableState<String>,
    skills: MutableState<String>,
    salary: MutableState<String>,
    minExperience: MutableState<String>,
    maxExperience: MutableState<String>,
    employmentType: MutableState<String>,
    workMode: MutableState<String>,
    candidateType: MutableState<String>,
    sourceType: MutableState<String>,
    employerName: MutableState<String>,
    sourceName: MutableState<String>,
    sourceReference: MutableState<String>,
    sourceDetails: MutableState<String>,
    publishMessage: MutableState<String>,
    showPreview: MutableState<Boolean>,
    isPublishing: MutableState<Boolean>
) {
    try {
        // Maps the form's display labels to backend values; any other value, including an empty
        // one, becomes "BOTH".
        val backendCandidateType = when (candidateType.value) {
            "Fresher" -> "FRESHER"
            "Experienced" -> "EXPERIENCED"
            else -> "BOTH"
        }
        // Free-text fields are trimmed, but the employment type, work mode and source type are
        // sent as they are. Experience that won't parse falls back to 0.0: with min "2" and max ""
        // the request gets 2.0 and 2.0; with both blank it gets 0.0 and 0.0. A blank reference or
        // details value is sent as null.
        val request = JobCreateRequest(
            job_title = title.value.trim(),
            job_category = category.value.trim(),
            job_location = location.value.trim(),
            job_description = description.value.trim(),
            skills = skills.value.trim(),
            salary_display = salary.value.trim(),
            min_experience = minExperience.value.toDoubleOrNull() ?: 0.0,
            // Without a maximum, the minimum is used as the maximum too
            max_experience = maxExperience.value.toDoubleOrNull()
                ?: minExperience.value.toDoubleOrNull()
                ?: 0.0,
            employment_type = employmentType.value,
            work_mode = workMode.value,
            candidate_type = backendCandidateType,
            application_deadline = deadline,
            opportunity_source_type = sourceType.value,
            employer_name = employerName.value.trim(),
            opportunity_source_name = sourceName.value.trim(),
            opportunity_source_reference = sourceReference.value.trim().ifBlank { null },
            opportunity_source_details = sourceDetails.value.trim().ifBlank { null }
        )
        val response = jobApi.createJob("Bearer $token", request)
        // Both checks must pass, so a 2xx reply whose body is missing or has success false is
        // treated as a failure.
        if (response.isSuccessful && response.body()?.success == true) {
            publishMessage.value = response.body()?.message ?: "Job posted successfully."
            showPreview.value = false
        } else {
            // Retrofit gives a null body for non-2xx replies, so those show the code fallback, for
            // example "Unable to publish job (500)."
            publishMessage.value = response.body()?.message ?: "Unable to publish job (${response.code()})."
        }
    } catch (error: Exception) {
        // Network and parsing errors land here, and the exception's own message is shown when it
        // has one.
        publishMessage.value = error.message ?: "Unable to connect to JobBridge. Please try again."
    } finally {
        // Runs after success, failure and exceptions alike, so the publishing flag never stays
        // set.
        isPublishing.value = false
    }
}
