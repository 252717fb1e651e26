/*
 * Data returned by PaymentApi.status; every field is nullable, including available, so null
 * differs from false.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

data class UpiPaymentStatus(
    val gateway: String?,
    val available: Boolean?,
    val application_fee: Double?,
    val currency: String?,
    val payee_name: String?,
    val upi_id: String?,
    val verification: String?,
    val chat_unlock: String?
)
