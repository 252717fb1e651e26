/*
 * Gson-mapped description of a stored resume that renames snake_case JSON keys to camelCase
 * properties.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and uploadedAt stays a raw string that is not parsed into a date.
 */
data class ResumeRecord(
    @SerializedName("resume_id")
    val resumeId: Long?,
    @SerializedName("file_name")
    val fileName: String?,
    @SerializedName("file_size")
    val fileSize: Long?,
    @SerializedName("content_type")
    val contentType: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("uploaded_at")
    val uploadedAt: String?
)
