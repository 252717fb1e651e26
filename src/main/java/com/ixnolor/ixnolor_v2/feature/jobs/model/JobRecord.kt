/*
 * Holds a short summary of one job with its application count. Only id is required. Statuses and
 * dates stay as unparsed strings.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobRecord(
    val id: Long,
    val job_title: String?,
    val job_reference_no: String?,
    val workplace_address: String?,
    val salary_display: String?,
    val opportunity_source_type: String?,
    val opportunity_source_name: String?,
    val job_status_name: String?,
    val total_applications: Int?,
    val created_at: String?,
    val expires_at: String?,
    val moderation_status: String?,
)
