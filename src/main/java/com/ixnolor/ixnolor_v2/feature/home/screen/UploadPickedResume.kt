/*
 * Uploads a user-picked PDF resume through ProfileApi and reports progress to the caller through
 * setter callbacks. The document is type-checked, copied into a cache file, size-checked, and sent
 * as a multipart "resume" part with the session bearer token. After a successful upload it
 * re-fetches the stored resume to fill id, size and status, then calls refreshCompletion to update
 * the shared completion state. The uploading flag is cleared in finally whatever the outcome.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal suspend fun uploadPickedResume(
    session: SessionManager,
    context: Context,
    uri: Uri,
    api: ProfileApi,
    setResumeUploading: (Boolean) -> Unit,
    setMessage: (String) -> Unit,
    setError: (Boolean) -> Unit,
    setResumeFileName: (String) -> Unit,
    setResumeId: (Long?) -> Unit,
    setResumeSize: (Long?) -> Unit,
    setResumeStatus: (String) -> Unit,
    completion: MutableState<Int>,
    completionRecommendations: MutableState<List<String>>
) {
    // Set before the token check so the busy state shows at once; the finally block resets it on
    // every path.
    setResumeUploading(true)
    setMessage("Uploading resume…")
    setError(false)

    val token = session.token()
    try {
        // Thrown inside try so the catch turns it into the user-visible error message.
        if (token == null) {
            throw IllegalStateException("Session expired. Please sign in again.")
        }

        // Falls back to "resume.pdf" when the query returns null, the cursor is empty or the name
        // column is missing.
        val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (cursor.moveToFirst() && nameIndex >= 0) {
                cursor.getString(nameIndex)
            } else {
                null
            }
        } ?: "resume.pdf"

        val mimeType = context.contentResolver.getType(uri)
        // Either signal suffices, so a generic MIME type still passes when the name ends in
        // ".pdf", e.g. "CV.PDF".
        val isPdf = mimeType == "application/pdf" || fileName.lowercase(Locale.ROOT).endsWith(".pdf")
        if (!isPdf) {
            throw IllegalArgumentException("Please select a PDF file only.")
        }

        // Copy the picked document into the cache so it can be sent as a file part
        val tempFile = File(context.cacheDir, "resume_upload_${System.currentTimeMillis()}.pdf")
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { output ->
                input.copyTo(output)
            }
        } ?: throw IllegalStateException("Unable to read the selected PDF.")

        // 10_485_760 is 10 × 1024 × 1024, so a file of exactly that size passes, one byte more
        // fails, and an empty file fails.
        if (tempFile.length() <= 0L || tempFile.length() > 10_485_760L) {
            tempFile.delete()
            throw IllegalArgumentException("Resume must be between 1 byte and 10 MB.")
        }

        val requestBody = tempFile.asRequestBody("application/pdf".toMediaType())
        val part = MultipartBody.Part.createFormData("resume", fileName, requestBody)

        // The finally block deletes the temp file whether the call returns or throws.
        val response = try { api.uploadResume("Bearer $token", part) } finally { tempFile.delete() }
        val body = response.body()
        // A successful HTTP response whose body has success false or null data still counts as a
        // failed upload.
        val uploadRecord = body?.takeIf { it.success }?.data
        if (!response.isSuccessful || uploadRecord == null) {
            setMessage(body?.message ?: "Resume upload failed (${response.code()}).")
            setError(true)
            return
        }

        setResumeFileName(uploadRecord.originalFileName ?: "")
        // Failures here are swallowed: the upload is still reported successful and id, size and
        // status keep their previous values.
        val latestResume = runCatching { api.getResume("Bearer $token") }
            .getOrNull()
            ?.let { resumeResponse ->
                if (!resumeResponse.isSuccessful) null else resumeResponse.body()?.data?.resume
            }
        if (latestResume != null) {
            setResumeId(latestResume.resumeId)
            setResumeSize(latestResume.fileSize)
            setResumeStatus(latestResume.status.orEmpty())
        }
        refreshCompletion(api, completion, completionRecommendations, token)
        setMessage("Resume uploaded successfully.")
        setError(false)
    } catch (error: Exception) {
        setMessage(error.message ?: "Unable to upload resume.")
        setError(true)
    } finally {
        setResumeUploading(false)
    }
}
