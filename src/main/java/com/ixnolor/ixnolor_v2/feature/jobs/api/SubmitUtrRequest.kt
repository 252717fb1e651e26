/*
 * Request body for PaymentApi.submitUtr, tying a UTR to one job and resume.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

data class SubmitUtrRequest(
    val job_id: Int,
    val resume_id: Long,
    val utr: String
)
