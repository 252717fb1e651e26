/*
 * Holds one job listing with figures on how its required skills match; skill sets arrive as single
 * nullable strings, not lists.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

/**
 * Apart from id and the three Int match fields, every field is nullable, so readers must handle
 * absent text; match_percentage is stored as given and is not computed here from matched_count and
 * required_count.
 */
data class MatchedJobRecord(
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
    val matched_count: Int,
    val required_count: Int,
    val matched_skills: String?,
    val missing_skills: String?,
    val match_percentage: Int
)
