/*
 * Pairs one page of feed records with its pagination details; either may be null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobFeedData(
    val jobs: List<JobFeedRecord>?,
    val pagination: JobFeedPagination?,
)
