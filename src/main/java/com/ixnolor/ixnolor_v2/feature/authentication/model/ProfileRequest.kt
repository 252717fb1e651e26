/*
 * Carries profile values to be sent, where first_name, total_experience and profile_visibility are
 * required and the rest may be null.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

/**
 * Unlike ProfileRecord, it has no user_id, email, mobile or profile_completion.
 */
data class ProfileRequest(
    val first_name: String,
    val last_name: String?,
    val gender: String?,
    val date_of_birth: String?,
    val headline: String?,
    val about_me: String?,
    val total_experience: Double,
    val profile_visibility: String
)
