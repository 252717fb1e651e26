/*
 * Holds one catalog skill: a numeric id and its name.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class SkillCatalogItem(
    val id: Long,
    val skill_name: String
)
