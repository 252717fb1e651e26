package com.ixnolor.ixnolor_v2.feature.authentication.api

import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileCompletionData
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileEnvelope
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecord
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResumeEnvelopeData
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResumeUploadRecord
import com.ixnolor.ixnolor_v2.feature.home.screen.ProfileUpdateData
import com.ixnolor.ixnolor_v2.feature.home.screen.ProfileUpdateRequest
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The signed-in user's profile, its completion and the resume. Both saves post to the same path;
 * its answer holds the stored record's fields and the extra keys each form reads.
 */
interface ProfileApi {
    @GET("profile")
    suspend fun getProfile(@Header("Authorization") authorization: String): Response<ProfileEnvelope<ProfileRecord>>

    @POST("profile")
    suspend fun saveProfile(
        @Header("Authorization") authorization: String,
        @Body request: ProfileRequest
    ): Response<ProfileEnvelope<ProfileRecord>>

    @POST("profile")
    suspend fun saveProfileUpdate(
        @Header("Authorization") authorization: String,
        @Body request: ProfileUpdateRequest
    ): Response<ProfileEnvelope<ProfileUpdateData>>

    @GET("profile/completion")
    suspend fun getCompletion(@Header("Authorization") authorization: String): Response<ProfileEnvelope<ProfileCompletionData>>

    @Multipart
    @POST("profile/resume")
    suspend fun uploadResume(
        @Header("Authorization") authorization: String,
        @Part resume: MultipartBody.Part
    ): Response<ProfileEnvelope<ResumeUploadRecord>>

    @GET("profile/resume")
    suspend fun getResume(@Header("Authorization") authorization: String): Response<ProfileEnvelope<ResumeEnvelopeData>>

    @Streaming
    @GET("profile/resume/download")
    suspend fun downloadResume(
        @Header("Authorization") authorization: String,
        @Query("resume_id") resumeId: Long
    ): Response<ResponseBody>
}
