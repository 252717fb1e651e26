/*
 * Carries only the numeric identifier of the job an action targets.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobActionRequest(
    val job_id: Long,
)
