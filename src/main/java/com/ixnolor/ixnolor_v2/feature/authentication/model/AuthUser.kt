/*
 * User summary nested in LoginData.user; only id is non-null, all other fields may be absent.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class AuthUser(
    val id: Long,
    val uuid: String?,
    val full_name: String?,
    val role_id: Int?,
)
