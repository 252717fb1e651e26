/*
 * Describes a registration result; only user_id is required, and every status field may be null.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class RegistrationData(
    val user_id: Int,
    val user_uuid: String?,
    val account_status: String?,
    val email_verification_required: Boolean?,
    val email_delivery_status: String?,
    val registration_completed: Boolean?
)
