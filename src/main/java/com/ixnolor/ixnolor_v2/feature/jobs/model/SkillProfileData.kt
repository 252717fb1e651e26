package com.ixnolor.ixnolor_v2.feature.jobs.model

// ═══════════════════════════════════════════════════════
// Skill Profile Models
// ═══════════════════════════════════════════════════════

data class SkillProfileData(
    val catalog: List<SkillCatalogItem>?,
    val my_skills: List<UserSkillItem>?
)
