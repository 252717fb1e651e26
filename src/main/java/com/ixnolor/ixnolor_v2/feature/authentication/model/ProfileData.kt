/*
 * Profile record mirroring AuthUser's fields plus email and mobile; only id is non-null.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ProfileData(
    val id: Long,
    val uuid: String?,
    val full_name: String?,
    val email: String?,
    val mobile: String?,
    val role_id: Int?,
)
