/*
 * Pairs a job list with a posting restriction; either may be null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class MyJobsData(
    val jobs: List<JobRecord>?,
    val posting_restriction: PostingRestriction?
)
