/*
 * Data returned by submitUtr; every field is nullable, so callers must handle absent values.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

data class SubmitUtrResult(
    val payment_id: Long?,
    val payment_reference: String?,
    val payment_status: String?,
    val job_title: String?,
    val amount: Double?,
    val currency: String?
)
