/*
 * Reports one job by id with a reason code; details and evidence may be null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobReportRequest(
    val job_id: Long,
    val reason_code: String,
    val report_details: String?,
    val evidence_reference: String?
)
