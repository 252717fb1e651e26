package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecommendation
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecord
import java.io.File
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.Regex

fun readText3(state: MutableState<String>): String = state.value
fun readText6(state: MutableState<String>): String = state.value
private fun readText9(state: MutableState<String>): String = state.value
private fun readText12(state: MutableState<String>): String = state.value
fun readText15(state: MutableState<String>): String = state.value
fun readText18(state: MutableState<String>): String = state.value
private fun readFlag21(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag22(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readText29(state: MutableState<String>): String = state.value
fun readText32(state: MutableState<String>): String = state.value
private fun readText35(state: MutableState<String>): String = state.value
fun readText38(state: MutableState<String>): String = state.value
private fun readCompletion(state: MutableState<Int>): Int = state.value
private fun setCompletionPercent(state: MutableState<Int>, value: Int) { state.value = value }
private fun readRecommendations(state: MutableState<List<String>>): List<String> = state.value
private fun readFlag47(state: MutableState<Boolean>): Boolean = state.value
fun setFlag48(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText50(state: MutableState<String>): String = state.value
private fun readFlag53(state: MutableState<Boolean>): Boolean = state.value
fun setFlag54(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readResumeFileName(state: MutableState<String>): String = state.value
private fun readResumeId(state: MutableState<Long?>): Long? = state.value
private fun readNumber62(state: MutableState<Long?>): Long? = state.value
private fun readText65(state: MutableState<String>): String = state.value
private fun readFlag68(state: MutableState<Boolean>): Boolean = state.value
private fun setResumeDownloading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag71(state: MutableState<Boolean>): Boolean = state.value
private fun setFlag72(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag74(state: MutableState<Boolean>): Boolean = state.value
fun setFlag75(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun fill(
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    mobile: MutableState<String>,
    gender: MutableState<String>,
    dateOfBirth: MutableState<String>,
    headline: MutableState<String>,
    aboutMe: MutableState<String>,
    experience: MutableState<String>,
    privacy: MutableState<String>,
    completion: MutableState<Int>,
    p: ProfileRecord
) {
    setFirstName(firstName, p.first_name ?: "")
    setLastName(lastName, p.last_name ?: "")
    setEmail(email, p.email ?: "")
    setMobile(mobile, p.mobile ?: "")
    // A null or blank gender falls back to "Prefer Not To Say".
    setGender(gender, p.gender?.takeIf { it.isNotBlank() } ?: "Prefer Not To Say")
    setDateOfBirth(dateOfBirth, p.date_of_birth ?: "")
    setHeadline(headline, p.headline ?: "")
    setAboutMe(aboutMe, p.about_me ?: "")
    setTotalExperience(experience, p.total_experience?.toString() ?: "0")
    // A null or blank visibility falls back to "Recruiters".
    setProfileVisibility(privacy, p.profile_visibility?.takeIf { it.isNotBlank() } ?: "Recruiters")
    // A null completion becomes 0, and out-of-range values are clamped to 0..100.
    setCompletionPercent(completion, (p.profile_completion ?: 0).coerceIn(0, 100))
}
suspend fun refreshCompletion(
    api: ProfileApi,
    completion: MutableState<Int>,
    recommendations: MutableState<List<String>>,
    bearer: String
) {
    // Thrown exceptions, unsuccessful responses and success == false all leave completion and
    // recommendations unchanged.
    runCatching { api.getCompletion("Bearer $bearer") }.onSuccess { response ->
        val data = response.body()?.data
        if (response.isSuccessful && response.body()?.success == true && data != null) {
            // A missing percentage keeps the current value. The result is clamped, so 130 becomes
            // 100 and -5 becomes 0.
            setCompletionPercent(completion, (data.completion_percentage ?: readCompletion(completion)).coerceIn(0, 100))
            // Recommendations with a null message are dropped, and a null list yields an empty
            // list.
            setRecommendations(recommendations, data.recommendations.orEmpty().mapNotNull(ProfileRecommendation::message))
        }
    }
}
fun onResumePicked(
    scope: CoroutineScope, session: SessionManager, context: Context, api: ProfileApi,
    firstName: MutableState<String>, lastName: MutableState<String>, email: MutableState<String>,
    mobile: MutableState<String>, gender: MutableState<String>, dateOfBirth: MutableState<String>,
    headline: MutableState<String>, aboutMe: MutableState<String>, experience: MutableState<String>,
    uri: Uri?,
) {
    // A null uri returns without launching anything.
    uri ?: return
    scope.launch {
        resumePicker(session, context, uri, api, firstName, lastName, email, mobile, gender, dateOfBirth, headline, aboutMe, experience)
    }
}
// Downloads the uploaded resume into the cache directory and offers a PDF viewer to open it.
private fun downloadAndOpenResume(
    scope: CoroutineScope,
    resumeId: MutableState<Long?>,
    resumeMessage: MutableState<String>,
    resumeMessageError: MutableState<Boolean>,
    session: SessionManager,
    api: ProfileApi,
    context: Context,
    resumeDownloading: MutableState<Boolean>,
    resumeFileName: MutableState<String>,
) {
    // With no resume id, the error is set immediately, no coroutine is launched, and the
    // downloading flag is left untouched.
    val id = readResumeId(resumeId) ?: run {
        setResumeMessage(resumeMessage, "No uploaded resume found.")
        setFlag54(resumeMessageError, true)
        return
    }
    scope.launch {
        setResumeDownloading(resumeDownloading, true)
        try {
            // Each error() below throws IllegalStateException, and the catch block shows its
            // message to the user as the resume error text.
            val token = session.token() ?: error("Session expired. Please sign in again.")
            val response = api.downloadResume("Bearer $token", id)
            if (!response.isSuccessful) error("Unable to download resume (${response.code()}).")
            val body = response.body() ?: error("The resume file is empty.")
            // A blank stored name falls back to the default, then every character outside letters,
            // digits, dot, underscore and hyphen becomes "_". For example, "my cv/v2.pdf" becomes
            // "my_cv_v2.pdf", so the name cannot hold a path separator and the file stays directly
            // inside cacheDir.
            val name = readResumeFileName(resumeFileName).ifBlank { "ixnoLor_resume.pdf" }.replace(Regex("[^A-Za-z0-9._-]"), "_")
            val file = File(context.cacheDir, name)
            body.byteStream().use { input -> file.outputStream().use { output -> input.copyTo(output) } }
            // A successful response with a zero-length body is treated as a failure rather than
            // handed to a viewer.
            if (file.length() <= 0L) error("Downloaded resume is empty.")
            // The authority must match the FileProvider registered for this package, or
            // getUriForFile throws and the catch block reports it.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // Without this grant, the chosen viewer cannot read the content URI of a file in
                // the app's private cache.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // If startActivity throws, the success message below is never set and the catch block
            // reports the failure.
            context.startActivity(Intent.createChooser(intent, "Open resume"))
            setResumeMessage(resumeMessage, "Resume downloaded. Choose a PDF viewer to open it.")
            setFlag54(resumeMessageError, false)
        } catch (e: Exception) {
            setResumeMessage(resumeMessage, e.message ?: "Unable to open the resume. Please install a PDF viewer.")
            setFlag54(resumeMessageError, true)
        } finally {
            // This always clears the downloading flag, on success and on every failure path.
            setResumeDownloading(resumeDownloading, false)
        }
    }
}
fun setFlagTrue(state: MutableState<Boolean>) { setFlag72(state, true) }
