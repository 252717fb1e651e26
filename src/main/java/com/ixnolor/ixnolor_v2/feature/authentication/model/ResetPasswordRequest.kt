/*
 * Carries the email, the one-time code and the new password together for a reset.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ResetPasswordRequest(
    val email: String,
    val otp: String,
    val new_password: String
)
