/*
 * Gson-mapped result of a resume upload, with every field nullable.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

/**
 * Reads original_file_name where ResumeRecord reads file_name, so the two types are not
 * interchangeable.
 */
data class ResumeUploadRecord(
    @SerializedName("resume_id")
    val resumeId: Long?,
    @SerializedName("original_file_name")
    val originalFileName: String?,
    @SerializedName("file_size")
    val fileSize: Long?,
    @SerializedName("status")
    val status: String?
)
