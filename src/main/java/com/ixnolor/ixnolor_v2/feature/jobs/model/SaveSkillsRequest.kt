/*
 * Wraps the list of skill entries that are saved together in one request.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.model

data class SaveSkillsRequest(
    val skills: List<SkillSaveItem>
)
