/*
 * Posting restriction state: a confirmed fake job count, posting_enabled held as an Int rather
 * than a Boolean, and a reason, all nullable.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class PostingRestriction(
    val confirmed_fake_jobs: Int?,
    val posting_enabled: Int?,
    val restriction_reason: String?
)
