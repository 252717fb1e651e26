/*
 * Holds the inputs for creating a job posting; application deadline, source reference and source
 * details are the only nullable fields.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobCreateRequest(
    val job_title: String,
    val job_category: String,
    val job_location: String,
    val job_description: String,
    val skills: String,
    val salary_display: String,
    val min_experience: Double,
    val max_experience: Double,
    val employment_type: String,
    val work_mode: String,
    val candidate_type: String,
    val application_deadline: String?,
    val opportunity_source_type: String,
    val employer_name: String,
    val opportunity_source_name: String,
    val opportunity_source_reference: String?,
    val opportunity_source_details: String?,
    val department: String = "General",
    val industry: String = "Other",
)
