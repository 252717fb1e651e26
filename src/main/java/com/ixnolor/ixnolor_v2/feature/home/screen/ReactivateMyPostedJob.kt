/*
 * Asks the backend to reactivate one posted job by its id and writes the reply's message. It then
 * reloads the poster's jobs through refreshMyPostedJobs, passing on the same state holders.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobActionRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobRecord

/**
 * Reports the outcome through message only; the posted list, confirmed fake job count and posting flag change
 * only through the reload.
 */
internal suspend fun reactivateMyPostedJob(
    api: JobApi,
    bearerToken: String,
    job: JobRecord,
    message: MutableState<String>,
    session: SessionManager,
    loading: MutableState<Boolean>,
    posted: MutableState<List<JobRecord>>,
    confirmedFakeJobs: MutableIntState,
    canPost: MutableState<Boolean>
) {
    try {
        val response = api.reactivateJob("Bearer $bearerToken", JobActionRequest(job_id = job.id))
        // On success the body message is preferred; on failure the serverMessage text is used,
        // then a fixed fallback.
        message.value = if (response.isSuccessful) response.body()?.message ?: "Job reactivated." else serverMessage(response) ?: "Unable to reactivate job."
        // The reload runs after both success and rejection, but it is skipped when the request
        // throws.
        refreshMyPostedJobs(session, api, message, loading, posted, confirmedFakeJobs, canPost)
    } catch (error: Exception) {
        // Catches errors from both the reactivation call and the reload.
        message.value = error.message ?: "Unable to reactivate job."
    }
}
