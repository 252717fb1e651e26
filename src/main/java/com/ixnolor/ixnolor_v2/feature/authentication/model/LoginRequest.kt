/*
 * Login request body; device_id falls back to a fixed default when the caller omits it.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class LoginRequest(
    val identifier: String,
    val password: String,
    val device_id: String = "ixnolor-android",
)
