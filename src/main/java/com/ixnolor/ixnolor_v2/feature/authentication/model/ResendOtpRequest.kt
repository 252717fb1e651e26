/*
 * Request body that asks for another one-time code for the numeric user_id.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

data class ResendOtpRequest(
    val user_id: Int
)
