package com.ixnolor.ixnolor_v2.feature.authentication.model

/**
 * Like [ApiEnvelope] but `message` and `data` may be null.
 */
data class ProfileEnvelope<T>(
    val success: Boolean,
    val message: String?,
    val data: T?,
)
