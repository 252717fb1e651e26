package com.ixnolor.ixnolor_v2.feature.authentication.model

/**
 * `token_type` and `expires_in` sit at the top level, **not** nested inside `user`.
 */
data class LoginData(
    val access_token: String,
    val token_type: String?,
    val expires_in: Long?,
    val user: AuthUser?,
)
