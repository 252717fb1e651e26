package com.ixnolor.ixnolor_v2.feature.authentication.model

/**
 * Standard `{ success, message, data }` response envelope.
 */
data class ApiEnvelope<T>(
    val success: Boolean,
    val message: String,
    val data: T,
)
