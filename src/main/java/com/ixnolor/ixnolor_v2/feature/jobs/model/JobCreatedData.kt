/*
 * Holds a created job's identifier, reference number and expiry text, any of which may be null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobCreatedData(
    val job_id: Long?,
    val job_reference_no: String?,
    val expires_at: String?,
)
