package com.ixnolor.ixnolor_v2.feature.home.screen

import com.google.gson.annotations.SerializedName
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi

/**
 * The profile form as onSaveProfile sends it, under the API's keys.
 */
data class ProfileUpdateRequest(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("headline") val headLine: String,
    @SerializedName("about_me") val professionalSummary: String,
    @SerializedName("total_experience") val experience: Double?,
    @SerializedName("gender") val gender: String,
    @SerializedName("date_of_birth") val dateOfBirth: String,
    @SerializedName("profile_visibility") val profileVisibility: String,
    @SerializedName("resume") val resume: String?,
)

data class ProfileUpdateData(
    @SerializedName("user_id") val userId: Long?,
    @SerializedName("company_id") val companyId: Long?,
    @SerializedName("photo_url") val photoUrl: String?,
    @SerializedName("resume") val resume: String?,
)

sealed class NativeApiResult<out T> {
    data class Success<T>(val value: T) : NativeApiResult<T>()
    data class Failure(val message: String?) : NativeApiResult<Nothing>()
}

/**
 * Saves the profile and folds every outcome into a result: the server's message on a refusal, the
 * exception's on a failed connection.
 */
suspend fun ProfileApi.updateProfile(bearerToken: String, request: ProfileUpdateRequest): NativeApiResult<ProfileUpdateData> = try {
    val response = saveProfileUpdate(bearerToken, request)
    val data = response.body()?.data
    if (response.isSuccessful && response.body()?.success == true && data != null) NativeApiResult.Success(data)
    else NativeApiResult.Failure(response.body()?.message ?: serverMessage(response))
} catch (e: Exception) {
    NativeApiResult.Failure(e.message)
}
