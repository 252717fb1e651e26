/*
 * Pairs a skills-present flag with a matched-jobs list that may be null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class SkillMatchesData(
    val has_skills: Boolean,
    val jobs: List<MatchedJobRecord>?
)
