/*
 * Declares the Retrofit calls for jobs: a paged, filterable feed, the caller's own jobs, and
 * creating, closing, reactivating and reporting a job. Each call is a suspend function that takes
 * the Authorization header value from the caller and returns a raw Response around an ApiEnvelope.
 * HTTP error codes therefore come back as values, and the caller must check them.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

import com.ixnolor.ixnolor_v2.feature.authentication.model.ApiEnvelope
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobActionRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobCreateRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobCreatedData
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobFeedData
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobMessageData
import com.ixnolor.ixnolor_v2.feature.jobs.model.JobReportRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.MyJobsData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface JobApi {

    /**
     * Paging is by offset: the defaults limit 20 and offset 0 ask for the first page, and the next
     * page uses offset 20. Retrofit leaves out any query whose argument is null, so unset filters
     * add nothing to the URL. Sort is sent as recent unless the caller passes null.
     */
    @GET("jobs/feed")
    suspend fun jobFeed(
        @Header("Authorization") authorization: String,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("q") query: String? = null,
        @Query("location") location: String? = null,
        @Query("category") category: String? = null,
        @Query("employment_type") employmentType: String? = null,
        @Query("work_mode") workMode: String? = null,
        @Query("experience_min") experienceMin: String? = null,
        @Query("experience_max") experienceMax: String? = null,
        @Query("salary_min") salaryMin: String? = null,
        @Query("salary_max") salaryMax: String? = null,
        @Query("sort") sort: String? = "recent"
    ): Response<ApiEnvelope<JobFeedData>>

    @GET("jobs/me")
    suspend fun myJobs(
        @Header("Authorization") authorization: String
    ): Response<ApiEnvelope<MyJobsData>>

    @POST("jobs/create")
    suspend fun createJob(
        @Header("Authorization") authorization: String,
        @Body request: JobCreateRequest
    ): Response<ApiEnvelope<JobCreatedData>>

    /**
     * Close and reactivate share JobActionRequest and declare Any? as envelope data, so callers
     * get no typed payload back.
     */
    @POST("jobs/close")
    suspend fun closeJob(
        @Header("Authorization") authorization: String,
        @Body request: JobActionRequest
    ): Response<ApiEnvelope<Any?>>

    @POST("jobs/reactivate")
    suspend fun reactivateJob(
        @Header("Authorization") authorization: String,
        @Body request: JobActionRequest
    ): Response<ApiEnvelope<Any?>>

    @POST("jobs/report")
    suspend fun reportJob(
        @Header("Authorization") authorization: String,
        @Body request: JobReportRequest
    ): Response<ApiEnvelope<JobMessageData>>

}
