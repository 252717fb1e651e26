/*
 * Holds one job listing's display data as text fields, with an Int id and no behaviour of its own.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

/**
 * The last six fields have defaults, so callers may omit them, and equality or copy covers all
 * sixteen fields.
 */
data class JobPreview(
    val id: Int,
    val title: String,
    val postedBy: String,
    val location: String,
    val salary: String,
    val employment: String,
    val experience: String,
    val category: String,
    val posted: String,
    val description: String,
    val sourceType: String = "",
    val sourceName: String = "",
    val deadline: String = "",
    val workMode: String = "",
    val reference: String = "",
    val requiredSkills: String = ""
)
