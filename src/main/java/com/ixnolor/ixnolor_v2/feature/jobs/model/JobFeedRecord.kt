/*
 * Holds one job listing with its full text. Only id is required; every other field may be null.
 * Dates, salary and skills are kept as raw strings, not parsed values.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

/**
 * Equality and copy compare every field, so two records that share an id but differ elsewhere are
 * not equal.
 */
data class JobFeedRecord(
    val id: Long,
    val job_title: String?,
    val job_reference_no: String?,
    val workplace_address: String?,
    val salary_display: String?,
    val job_description: String?,
    val application_deadline: String?,
    val created_at: String?,
    val expires_at: String?,
    val opportunity_source_type: String?,
    val opportunity_source_name: String?,
    val company_name: String?,
    val poster_name: String?,
    val category_name: String?,
    val employment_type_name: String?,
    val work_mode_name: String?,
    val experience_level_name: String?,
    val city_name: String?,
    val state_name: String?,
    val required_skills: String?,
)
