package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobActionRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobRecord

/**
 * Reports the outcome through details only; the posted list, job limit and posting flag change
 * only through the reload.
 */
internal suspend fun reactivateMyPostedJob(
    api: JobApi,
    bearerToken: String,
    job: JobRecord,
    details: MutableState<String>,
    session: SessionManager,
    loading: MutableState<Boolean>,
    posted: MutableState<List<JobRecord>>,
    maxJobs: MutableIntState,
    canPost: MutableState<Boolean>
) {
    try {
        val response = api.reactivateJob("Bearer $bearerToken", JobActionRequest(job_id = job.id))
        val envelope = response.body()
        details.value = if (response.isSuccessful) envelope?.message ?: "Job reactivated." else serverMessage(response) ?: "Unable to reactivate job."
        // Reload after the call so the posted list and limits reflect the reactivated job.
        refreshMyPostedJobs(session, api, details, loading, posted, maxJobs, canPost)
    } catch (error: Exception) {
        // Also catches failures thrown by the reload.
        details.value = error.message ?: "Unable to reactivate job."
    }
}
