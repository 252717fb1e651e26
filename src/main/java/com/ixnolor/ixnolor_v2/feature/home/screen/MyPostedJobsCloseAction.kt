/*
 * Closes one posted job on the server, shows a status message, then reloads the posted jobs
 * through refreshMyPostedJobs, handing it the loading, list, restriction-count and posting-enabled
 * states.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobActionRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobRecord

import kotlinx.coroutines.CoroutineScope

internal class MyPostedJobsCloseAction(
    private val api: JobApi,
    private val token: String,
    private val job: JobRecord,
    private val messageState: MutableState<String>,
    private val session: SessionManager,
    private val loadingState: MutableState<Boolean>,
    private val jobsState: MutableState<List<JobRecord>>,
    private val restrictionCountState: MutableIntState,
    private val postingEnabledState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only an exception skips the refresh, so the list reloads even when the server refuses
        // the close.
        try {
            // The raw token goes in a Bearer authorization value, and the request carries only
            // job.id.
            val response = api.closeJob("Bearer $token", JobActionRequest(job.id))
            // A refused close shows the server's message, else the fallback; a 2xx without a
            // message falls back to the default text.
            messageState.value = if (response.isSuccessful) response.body()?.message ?: "Job closed." else serverMessage(response) ?: "Unable to close job."
            // Reload the posted jobs list after closing
            refreshMyPostedJobs(session, api, messageState, loadingState, jobsState, restrictionCountState, postingEnabledState)
        } catch (e: Exception) {
            // This catches failures from both the close call and the refresh; because the message
            // is set before the refresh, a refresh failure replaces the close result text.
            messageState.value = e.message ?: "Unable to close job."
        }
    }
}
