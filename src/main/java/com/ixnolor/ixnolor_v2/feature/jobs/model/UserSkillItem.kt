/*
 * A user's skill; defaults (0 months, Beginner, primary 0) apply only when omitted, since explicit
 * nulls stay null.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class UserSkillItem(
    val skill_id: Long,
    val skill_name: String,
    val experience_months: Int? = 0,
    val proficiency_level: String? = "Beginner",
    val is_primary_skill: Int? = 0
)
