/*
 * Reads and saves the caller's skill profile and fetches job matches through Retrofit. GET and
 * POST share the profile/skills path and both return SkillProfileData, so a save's response is
 * read with the same model as a fetch. Matches come from a separate call under the jobs path.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

import com.ixnolor.ixnolor_v2.feature.authentication.model.ApiEnvelope
import com.ixnolor.ixnolor_v2.feature.jobs.model.SaveSkillsRequest
import com.ixnolor.ixnolor_v2.feature.jobs.model.SkillMatchesData
import com.ixnolor.ixnolor_v2.feature.jobs.model.SkillProfileData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SkillApi {

    @GET("profile/skills")
    suspend fun getSkills(
        @Header("Authorization") authorization: String
    ): Response<ApiEnvelope<SkillProfileData>>

    @POST("profile/skills")
    suspend fun saveSkills(
        @Header("Authorization") authorization: String,
        @Body request: SaveSkillsRequest
    ): Response<ApiEnvelope<SkillProfileData>>

    @GET("jobs/matches")
    suspend fun getMatches(
        @Header("Authorization") authorization: String
    ): Response<ApiEnvelope<SkillMatchesData>>
}
