/*
 * Sends a job report with a bearer token and writes the outcome into the caller's Compose state
 * holders. Blank details and blank evidence become null in the request. A failure fills
 * errorMessage. A success fills successMessage and sets submitted, and isSubmitting is cleared on
 * every exit.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableState
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobReportRequest
import org.json.JSONObject

internal suspend fun submitJobReport(
    api: JobApi,
    token: String,
    jobId: Long,
    selectedReason: MutableState<String>,
    details: MutableState<String>,
    evidenceUrls: MutableState<String>,
    successMessage: MutableState<String>,
    submitted: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    isSubmitting: MutableState<Boolean>
) {
    try {
        val request = JobReportRequest(
            jobId,
            selectedReason.value,
            details.value.takeIf { it.isNotBlank() },
            evidenceUrls.value.takeIf { it.isNotBlank() }
        )

        val response = api.reportJob(
            "Bearer $token",
            request
        )

        // Failure means an HTTP error, or a success response whose body is null or lacks success
        // == true.
        if (!response.isSuccessful || response.body()?.success != true) {
            // The server's JSON message is used first. Unparseable or blank text falls back to a
            // message chosen by status code, so 409 gives the duplicate-report text.
            errorMessage.value = response.errorBody()?.string()
                ?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
                ?.takeIf { it.isNotBlank() }
                ?: when (response.code()) {
                    401 -> "Your session has expired. Please sign in again."
                    409 -> "You have already reported this job."
                    422 -> "Please check your report details and try again."
                    else -> "Unable to submit report (${response.code()}). Please try again."
                }
            return
        }
        // Three reason codes get the fraud wording, and any other reason gets the generic wording.
        successMessage.value = if (selectedReason.value in listOf("FAKE_JOB", "PAYMENT_REQUEST", "FRAUDULENT_LINK")) {
            "Fraud report submitted successfully."
        } else {
            "Report submitted successfully."
        }
        submitted.value = true
    } catch (e: Exception) {
        // Any thrown exception shows its localized message, or a generic text when that message is
        // null.
        errorMessage.value = e.localizedMessage ?: "Unable to submit report. Please try again."
    } finally {
        isSubmitting.value = false
    }
}
