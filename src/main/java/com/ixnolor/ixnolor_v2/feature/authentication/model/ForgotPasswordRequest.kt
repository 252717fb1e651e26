package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ForgotPasswordRequest(
    val email: String
)
