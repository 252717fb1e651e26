/*
 * Holds one user's profile as plain values, with every property nullable so any field may be
 * absent.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

/**
 * Callers must null-check each property, including user_id and the numeric total_experience and
 * profile_completion.
 */
data class ProfileRecord(
    val user_id: Long?,
    val first_name: String?,
    val last_name: String?,
    val email: String?,
    val mobile: String?,
    val gender: String?,
    val date_of_birth: String?,
    val headline: String?,
    val about_me: String?,
    val total_experience: Double?,
    val profile_visibility: String?,
    val profile_completion: Int?
)
