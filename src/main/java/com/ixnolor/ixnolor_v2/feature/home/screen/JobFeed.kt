package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.authentication.model.ApiEnvelope
import com.ixnolor.ixnolor_v2.feature.jobs.api.JobApi
import com.ixnolor.ixnolor_v2.feature.jobs.api.PaymentApi
import com.ixnolor.ixnolor_v2.feature.jobs.api.SubmitUtrRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobFeedRecord
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobRecord
import com.ixnolor.ixnolor_v2.feature.jobs.model.MatchedJobRecord
import org.json.JSONObject
import retrofit2.Response

/**
 * Loads one page of jobs/feed from feedOffset with the search and filter states (blank ones are not
 * sent). Offset 0 replaces the list and a later offset appends to it; the offset then moves past
 * the page. reset clears the shown error first; showOverlay shows the loading state meanwhile.
 */
internal suspend fun loadJobFeed(
    manager: SessionManager,
    api: JobApi,
    feedError: MutableState<String?>,
    feedLoading: MutableState<Boolean>,
    feedOffset: MutableIntState,
    searchText: MutableState<String>,
    filterLocation: MutableState<String>,
    filterCategory: MutableState<String>,
    filterEmployment: MutableState<String>,
    filterWorkMode: MutableState<String>,
    filterExperienceMin: MutableState<String>,
    filterExperienceMax: MutableState<String>,
    filterSalaryMin: MutableState<String>,
    filterSalaryMax: MutableState<String>,
    filterSort: MutableState<String>,
    liveJobs: MutableState<List<JobPreview>>,
    feedHasMore: MutableState<Boolean>,
    reset: Boolean = false,
    showOverlay: Boolean = false,
) {
    val token = manager.token() ?: run { feedError.value = "Your session has expired. Please sign in again."; return }
    if (reset) feedError.value = null
    if (showOverlay) feedLoading.value = true
    val offset = feedOffset.intValue
    try {
        fun text(state: MutableState<String>) = state.value.trim().ifBlank { null }
        val response = api.jobFeed(
            "Bearer $token", offset = offset, query = text(searchText), location = text(filterLocation),
            category = text(filterCategory), employmentType = text(filterEmployment), workMode = text(filterWorkMode),
            experienceMin = text(filterExperienceMin), experienceMax = text(filterExperienceMax),
            salaryMin = text(filterSalaryMin), salaryMax = text(filterSalaryMax), sort = text(filterSort),
        )
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            val page = body.data?.jobs.orEmpty().map { it.toJobPreview() }
            liveJobs.value = if (offset == 0) page else liveJobs.value + page
            feedOffset.intValue = offset + page.size
            feedHasMore.value = body.data?.pagination?.has_more ?: false
            feedError.value = null
        } else {
            feedError.value = serverMessage(response) ?: "Unable to load jobs (${response.code()})."
        }
    } catch (e: Exception) {
        feedError.value = e.message ?: "Unable to connect. Check your internet connection."
    } finally {
        feedLoading.value = false
    }
}

/** The envelope's message of a response, from its body or, for an HTTP error, its error body. */
internal fun serverMessage(response: Response<*>): String? =
    (response.body() as? ApiEnvelope<*>)?.message
        ?: response.errorBody()?.string()?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }?.ifBlank { null }

private fun place(address: String?, city: String?, state: String?) =
    address?.takeIf { it.isNotBlank() } ?: listOfNotNull(city?.takeIf { it.isNotBlank() }, state?.takeIf { it.isNotBlank() }).joinToString(", ")

internal fun JobFeedRecord.toJobPreview() = JobPreview(
    id.toInt(), job_title ?: "Job opportunity", company_name?.takeIf { it.isNotBlank() } ?: poster_name.orEmpty(),
    place(workplace_address, city_name, state_name), salary_display.orEmpty(), employment_type_name.orEmpty(),
    experience_level_name.orEmpty(), category_name.orEmpty(), created_at.orEmpty().take(10), job_description.orEmpty(),
    opportunity_source_type.orEmpty(), opportunity_source_name.orEmpty(), application_deadline.orEmpty(),
    work_mode_name.orEmpty(), job_reference_no.orEmpty(), required_skills.orEmpty(),
)

/** A matched job shows in the same details as a feed job. */
internal fun MatchedJobRecord.toJobPreview() = JobFeedRecord(
    id, job_title, job_reference_no, workplace_address, salary_display, job_description, application_deadline, created_at,
    expires_at, opportunity_source_type, opportunity_source_name, company_name, poster_name, category_name,
    employment_type_name, work_mode_name, experience_level_name, city_name, state_name, required_skills,
).toJobPreview()

/**
 * Reloads jobs/me into the posted list, the count of confirmed fake jobs and the posting flag. When
 * posting is disabled the server's reason becomes the message.
 */
internal suspend fun refreshMyPostedJobs(
    session: SessionManager,
    api: JobApi,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    posted: MutableState<List<JobRecord>>,
    confirmedFakeJobs: MutableIntState,
    postingEnabled: MutableState<Boolean>,
) {
    val token = session.token() ?: run { message.value = "Your session has expired. Please sign in again."; return }
    loading.value = true
    try {
        val response = api.myJobs("Bearer $token")
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            posted.value = body.data?.jobs.orEmpty()
            val restriction = body.data?.posting_restriction
            confirmedFakeJobs.intValue = restriction?.confirmed_fake_jobs ?: 0
            postingEnabled.value = restriction?.posting_enabled != 0
            if (!postingEnabled.value) message.value = restriction?.restriction_reason ?: "Posting is disabled for your account."
        } else {
            message.value = serverMessage(response) ?: "Unable to load your jobs (${response.code()})."
        }
    } finally {
        loading.value = false
    }
}

/**
 * Uploads the picked resume first (with uploadPickedResume's checks), then submits the UTR for
 * this job with the user's current resume, and shows the payment record it creates.
 */
internal suspend fun submitApplicationPayment(
    session: SessionManager,
    context: Context,
    profileApi: ProfileApi,
    paymentApi: PaymentApi,
    job: JobPreview?,
    resumeUriState: MutableState<Uri?>,
    messageState: MutableState<String>,
    isErrorState: MutableState<Boolean>,
    utrState: MutableState<String>,
    submittingState: MutableState<Boolean>,
    resumeNameState: MutableState<String>,
    stageState: MutableIntState,
) {
    val token = session.token()
    if (token == null || job == null) {
        messageState.value = "Your session has expired. Please sign in again."
        isErrorState.value = true
        return
    }
    submittingState.value = true
    try {
        val uri = resumeUriState.value
        if (uri != null) {
            var failed = false
            uploadPickedResume(session, context, uri, profileApi, {}, { messageState.value = it }, { failed = it; isErrorState.value = it }, { resumeNameState.value = it }, {}, {}, {}, mutableStateOf(0), mutableStateOf(emptyList()))
            if (failed) return
            resumeUriState.value = null
        }
        val resumeId = profileApi.getResume("Bearer $token").body()?.data?.resume?.resumeId ?: error("Upload your resume before applying.")
        val response = paymentApi.submitUtr("Bearer $token", SubmitUtrRequest(job.id, resumeId, utrState.value.trim()))
        val payment = response.body()?.data
        if (response.isSuccessful && response.body()?.success == true && payment != null) {
            messageState.value = "${response.body()?.message}\nPayment reference: ${payment.payment_reference}\nStatus: ${payment.payment_status}"
            isErrorState.value = false
            stageState.intValue = 2
        } else {
            messageState.value = serverMessage(response) ?: "Unable to submit payment (${response.code()})."
            isErrorState.value = true
        }
    } catch (e: Exception) {
        messageState.value = e.message ?: "Unable to submit payment."
        isErrorState.value = true
    } finally {
        submittingState.value = false
    }
}
