/*
 * Pairs a user_id with the entered one-time code, which is kept as a String.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class VerifyOtpRequest(
    val user_id: Int,
    val otp: String
)
