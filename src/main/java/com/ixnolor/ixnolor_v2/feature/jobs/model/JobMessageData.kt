/*
 * Carries an optional job id, which is null when none is given.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class JobMessageData(
    val job_id: Long? = null
)
