/*
 * One skill to save; omitted fields default to zero months and Beginner.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class SkillSaveItem(
    val skill_id: Long,
    val experience_months: Int = 0,
    val proficiency_level: String = "Beginner"
)
