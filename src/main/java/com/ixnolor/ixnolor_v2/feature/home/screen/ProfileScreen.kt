/*
 * Builds the profile screen in Jetpack Compose. ProfileScreen keeps every form field, the resume
 * details and the status message as remembered MutableState values. It passes those State objects,
 * not copies of their values, to helper functions that read them or write back into them. On first
 * composition, three effects call ProfileApi with the session token: one loads completion and
 * recommendations, one loads the profile and fills the form, and one loads the current resume
 * record. A picked PDF goes through an OpenDocument launcher into uploadPickedResume, and the
 * resume card can download the stored file into the cache directory and open it through a
 * FileProvider URI.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.ixnolor.ixnolor_v2.core.network.RetrofitClient
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecommendation
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecord
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each piece of screen state is created with remember, so it survives recomposition but is lost
 * when the screen leaves composition. The Material 3 date picker APIs used here are experimental,
 * which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(modifier: Modifier, onSignOut: () -> Unit) {
    val context = LocalContext.current
    // Remembered so that recompositions reuse one SessionManager instead of building a new one
    // each time.
    val session = remember { SessionManager(context) }
    // The Retrofit service is created once per composition and shared by the effects, the upload
    // path, the download path and saving.
    val api = remember { RetrofitClient.createService(ProfileApi::class.java) }
    // Coroutines launched from click handlers and the launcher run in this scope, so they are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Each field follows the same pattern. The val holds the State object so helpers can write
    // into it, and the delegated var reads and writes the same state inside this function.
    val firstNameState = remember { mutableStateOf("") }; var firstName by firstNameState
    val lastNameState = remember { mutableStateOf("") }; var lastName by lastNameState
    val emailState = remember { mutableStateOf("") }; var email by emailState
    val mobileState = remember { mutableStateOf("") }; var mobile by mobileState
    // "Prefer Not To Say" is the last gender chip. Both fill functions also fall back to it when
    // the server gender is blank.
    val genderState = remember { mutableStateOf("Prefer Not To Say") }; var gender by genderState
    // Holds an ISO date such as "1990-05-17", or an empty string while no date is known. Both
    // derived values below parse it with LocalDate.parse.
    val dobState = remember { mutableStateOf("") }; var dob by dobState
    val showDobPickerState = remember { mutableStateOf(false) }; var showDobPicker by showDobPickerState

    // Formats the date for display. For example, "1990-05-17" becomes "17/05/1990", and an empty
    // or unparseable value gives "" so the placeholder shows instead.
    val dobLabel = remember(dob) {
        runCatching { LocalDate.parse(dob).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrDefault("")
    }
    // Midnight UTC of the stored day, so "1970-01-02" gives 86400000. It is null when dob is empty
    // or invalid. datePickerConfirm also converts through UTC, so picking and storing a day keeps
    // the same calendar date.
    val initialDobMillis = remember(dob) {
        runCatching { LocalDate.parse(dob).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
    }
    // rememberDatePickerState only uses the initial selection on its first composition, so later
    // changes to dob are pushed in by the effect below.
    val dobPickerState = rememberDatePickerState(initialSelectedDateMillis = initialDobMillis)
    // Keep the picker selection in sync with the stored date of birth.
    LaunchedEffect(initialDobMillis) {
        // A null value leaves the picker's current selection in place. Clearing dob therefore does
        // not clear the picker.
        if (initialDobMillis != null) dobPickerState.selectedDateMillis = initialDobMillis
    }

    val headlineState = remember { mutableStateOf("") }; var headline by headlineState
    val aboutState = remember { mutableStateOf("") }; var about by aboutState
    // Experience is kept as text so partial input such as "3." can be typed. onExperienceInput
    // limits what it may hold.
    val experienceState = remember { mutableStateOf("0.0") }; var experience by experienceState
    // "Recruiters" is one of the three visibility chips. The text has to equal a chip label
    // exactly for that chip to appear selected.
    val visibilityState = remember { mutableStateOf("Recruiters") }; var visibility by visibilityState
    // Percentage from 0 to 100 shown by profileCompletionCard. It is written by the profile load,
    // refreshCompletion and whatever receives completionState.
    val completionState = remember { mutableStateOf(0) }; var completion by completionState
    // Replaced as a whole list on each refresh. An empty list hides the recommendations card.
    val completionRecommendationsState = remember { mutableStateOf<List<String>>(emptyList()) }; var completionRecommendations by completionRecommendationsState
    val isSavingState = remember { mutableStateOf(false) }; var isSaving by isSavingState
    // The status message starts non-blank, so the status line is visible before the profile
    // request finishes. Loading, saving and resume actions all write it, and the last writer wins.
    val messageState = remember { mutableStateOf("Loading your profile…") }; var message by messageState
    val isErrorState = remember { mutableStateOf(false) }; var isError by isErrorState
    val resumeFileNameState = remember { mutableStateOf("") }; var resumeFileName by resumeFileNameState
    // Null means no resume record is known. In that case resumeSection hides the status line and
    // the download button.
    val resumeIdState = remember { mutableStateOf<Long?>(null) }; var resumeId by resumeIdState
    val resumeSizeState = remember { mutableStateOf<Long?>(null) }; var resumeSize by resumeSizeState
    val resumeStatusState = remember { mutableStateOf("") }; var resumeStatus by resumeStatusState
    // Passed to resumeSection as its download flag. It disables the download button and shows a
    // spinner while a download runs.
    val isResumeActionRunningState = remember { mutableStateOf(false) }; var isResumeActionRunning by isResumeActionRunningState
    val showPreviewState = remember { mutableStateOf(false) }; var showPreview by showPreviewState
    // Set through uploadPickedResume's first callback. While true, the choose-PDF button is
    // disabled and shows a spinner.
    val isUploadingResumeState = remember { mutableStateOf(false) }; var isUploadingResume by isUploadingResumeState

    // Failures and unsuccessful responses are ignored here, which leaves the current completion
    // and recommendations unchanged.
    suspend fun refreshCompletion(token: String) = refreshCompletion(api, completionState, completionRecommendationsState, token)

    // Copies a loaded profile into the delegated fields. Unlike the top-level fill, it keeps a
    // blank visibility as it is, uses "0.0" when experience is null, and does not clamp
    // completion.
    fun fill(profile: ProfileRecord) {
        firstName = profile.first_name.orEmpty(); lastName = profile.last_name.orEmpty(); email = profile.email.orEmpty(); mobile = profile.mobile.orEmpty()
        // A null or blank server gender is shown as "Prefer Not To Say", so one chip is always
        // selected after loading.
        gender = if (profile.gender.isNullOrBlank()) "Prefer Not To Say" else profile.gender.orEmpty()
        // Experience takes the number's toString text, or "0.0" when the server sends none.
        dob = profile.date_of_birth.orEmpty(); headline = profile.headline.orEmpty(); about = profile.about_me.orEmpty(); experience = profile.total_experience?.toString() ?: "0.0"
        visibility = profile.profile_visibility ?: "Recruiters"; completion = profile.profile_completion ?: 0
    }

    // The uri is null when the user cancels the document picker, and in that case nothing changes.
    // uploadPickedResume checks the file (PDF, 1 byte to 10 MB) before it is sent.
    val resumeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The upload runs in the composition scope. Each lambda writes one screen field, while the
        // completion states are passed as State objects so the upload can update them directly.
        scope.launch {
            uploadPickedResume(session, context, uri, api, { isUploadingResume = it }, { message = it }, { isError = it }, { resumeFileName = it }, { resumeId = it }, { resumeSize = it }, { resumeStatus = it }, completionState, completionRecommendationsState)
        }
    }

    // All three Unit-keyed effects start once, when the screen first composes, and run
    // independently. This effect and the profile load both write completion, so the value shown
    // comes from whichever finishes last.
    LaunchedEffect(Unit) { session.token()?.let { refreshCompletion(it) } }
    // The profile load is the only effect that reports a missing token. The other two simply skip
    // their requests in that case.
    LaunchedEffect(Unit) {
        val token = session.token()
        // Without a token, no request is sent and the form keeps its defaults.
        if (token == null) { message = "Your session has expired. Please sign in again."; isError = true }
        else runCatching { api.getProfile("Bearer $token") }.onSuccess { response ->
            val envelope = response.body()
            // The envelope's data holds the ProfileRecord that fill copies into the form.
            val profile = envelope?.data
            // All four checks must pass: HTTP success, a body, the envelope's success flag and
            // non-null data.
            if (response.isSuccessful && envelope != null && envelope.success && profile != null) {
                // fill runs before the message is set, so the form is already populated when
                // "Profile loaded." appears.
                fill(profile)
                message = "Profile loaded."; isError = false
            } else { message = envelope?.message ?: "Unable to load profile (${response.code()})."; isError = true }
        }.onFailure { message = it.message ?: "Unable to connect to the profile service."; isError = true }
    }
    LaunchedEffect(Unit) {
        // A missing token ends the effect silently, because the profile load already reports the
        // expired session.
        val token = session.token() ?: return@LaunchedEffect
        // Failures and unsuccessful responses are ignored, so the resume card keeps its empty
        // "upload" state.
        runCatching { api.getResume("Bearer $token") }.onSuccess { response ->
            val resume = response.body()?.data?.resume
            // All four resume fields are set together, only on a fully successful response. A null
            // file name or status becomes "".
            if (response.isSuccessful && response.body()?.success == true && resume != null) { resumeId = resume.resumeId; resumeFileName = resume.fileName.orEmpty(); resumeSize = resume.fileSize; resumeStatus = resume.status.orEmpty() }
        }
    }

    // Padding comes after verticalScroll, so it belongs to the scrolled content and moves with it.
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("My profile", style = MaterialTheme.typography.headlineSmall)
        Text("Complete your profile to help people find the right opportunity.", style = MaterialTheme.typography.bodyMedium)
        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = { showPreview = true }) { Text("Preview profile") }
        // The completion card always shows, even at 0%.
        Card(modifier = Modifier.fillMaxWidth()) { profileCompletionCard(completion) }
        // The recommendations card uses the secondary container colour and appears only when at
        // least one recommendation message exists.
        if (completionRecommendations.isNotEmpty()) Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) { recommendedStepsCard(completionRecommendations) }
        Text("Personal information", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = firstName, onValueChange = { firstName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("First name") }, singleLine = true)
        OutlinedTextField(value = lastName, onValueChange = { lastName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Last name") }, singleLine = true)
        // An empty onValueChange together with readOnly means the email only changes when a
        // profile is loaded.
        OutlinedTextField(value = email, onValueChange = {}, modifier = Modifier.fillMaxWidth(), label = { Text("Email") }, readOnly = true, singleLine = true)
        // Mobile is handled the same way as email: it is filled from the profile and cannot be
        // typed into.
        OutlinedTextField(value = mobile, onValueChange = {}, modifier = Modifier.fillMaxWidth(), label = { Text("Mobile") }, readOnly = true, singleLine = true)
        Text("Contact details are private and cannot be edited here.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        Text("Gender", style = MaterialTheme.typography.labelLarge)
        // A chip is selected only when gender equals its label exactly. A server value outside
        // these four keeps its text, but no chip shows as selected.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf("Male", "Female", "Other", "Prefer Not To Say").forEach { item -> FilterChip(selected = gender == item, onClick = { gender = item }, label = { Text(item) }) } }
        // The field is read-only and shows dobLabel, so the date can only change through the
        // picker that the trailing icon opens.
        OutlinedTextField(value = dobLabel, onValueChange = {}, modifier = Modifier.fillMaxWidth(), readOnly = true, label = { Text("Date of birth") }, placeholder = { Text("DD/MM/YYYY") }, trailingIcon = { profileIconButton(showDobPickerState) }, singleLine = true)
        // The dialog is composed only while the flag is true. Dismissing and Cancel just hide it,
        // and only the OK button writes a new dob.
        if (showDobPicker) DatePickerDialog(onDismissRequest = { hideDatePicker(showDobPickerState) }, confirmButton = { datePickerConfirm(dobPickerState, dobState, showDobPickerState) }, dismissButton = { cancelButton(showDobPickerState) }) { datePickerContent(dobPickerState) }
        Text("Professional information", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = headline, onValueChange = { headline = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Headline (optional)") }, placeholder = { Text("e.g. Software Engineer") }, singleLine = true)
        OutlinedTextField(value = about, onValueChange = { about = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp), label = { Text("About (optional)") }, singleLine = false, minLines = 4)
        // Each keystroke goes through onExperienceInput. Input that fails its pattern is dropped,
        // and the previous text stays.
        OutlinedTextField(value = experience, onValueChange = { onExperienceInput(experienceState, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Experience (optional)") }, singleLine = true)
        Text("My resume", style = MaterialTheme.typography.titleMedium)
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            // resumeSection gets the State objects themselves, so its upload and download paths
            // can update this screen's message, flags and resume details.
            resumeSection(scope, session, api, context, resumeLauncher, resumeFileNameState, resumeIdState, resumeStatusState, resumeSizeState, messageState, isErrorState, isResumeActionRunningState, isUploadingResumeState)
        }
        Text("Profile visibility", style = MaterialTheme.typography.titleMedium)
        // Selecting a chip replaces the stored visibility string with that chip's label.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf("Public", "Recruiters", "Private").forEach { item -> FilterChip(selected = visibility == item, onClick = { onVisibilitySelected(item, visibilityState) }, label = { VisibilityOptionText(item) }) } }
        // Disabled while isSaving is true. A click first trims both names back into state, then
        // checks names before date of birth, so a blank last name with no date shows only the name
        // message. Experience text that does not parse, such as "", is sent as 0.0.
        Button(modifier = Modifier.fillMaxWidth(), enabled = !isSaving, onClick = {
            firstName = firstName.trim(); lastName = lastName.trim()
            val validation = when { firstName.isBlank() || lastName.isBlank() -> "Please enter your first and last name."; dob.isBlank() -> "Please select your date of birth."; else -> "" }
            if (validation.isNotBlank()) { message = validation; isError = true }
            // saveProfile sends the form, refills it from what the server stored and refreshes completion.
            else scope.launch { saveProfile(session, isSavingState, messageState, isErrorState, api, experience.toDoubleOrNull() ?: 0.0, firstNameState, lastNameState, genderState, dobState, headlineState, aboutState, visibilityState, emailState, mobileState, experienceState, completionState, completionRecommendationsState) }
        }) { SaveButtonLabel(isSavingState) }
        // The status line is hidden only when the message is blank. Its colour follows isError, so
        // any writer must set both values together.
        if (message.isNotBlank()) Text(message, color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        Text("Your email and mobile number are private. Public profile views must never expose them.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = onSignOut) { Text("Sign out") }
    }
    // The preview dialog sits outside the scrolling Column. Its Edit and Close buttons both only
    // hide it.
    if (showPreview) AlertDialog(onDismissRequest = { showPreview = false }, confirmButton = { ProfileEditButton(showPreviewState) }, dismissButton = { ProfileCloseButton(showPreviewState) }, title = { Text("Profile preview") }, text = {
        ProfileSummaryContent(dobLabel, firstNameState, lastNameState, headlineState, aboutState, experienceState, genderState, visibilityState, completionState, resumeFileNameState)
    })
}

// Accepts at most two integer digits with an optional single decimal digit.
private fun onExperienceInput(target: MutableState<String>, newValue: String) {
    // The pattern allows up to two digits, then optionally a dot and at most one digit. "12.5",
    // "5.", "." and "" are accepted, while "123" and "1.25" are rejected.
    if (newValue.matches(Regex("^\\d{0,2}(\\.\\d?)?$")))
        target.value = newValue
}


/**
 * Draws the resume card from shared screen state. The resume file name decides between the
 * "upload" and "uploaded" wording, and resumeId decides whether the status and download controls
 * appear.
 */
@Composable
internal fun ColumnScope.resumeSection(
    scope: CoroutineScope,
    manager: SessionManager,
    api: ProfileApi,
    context: Context,
    openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    resumeFileName: MutableState<String>,
    resumeId: MutableState<Long?>,
    resumeStatus: MutableState<String>,
    resumeSize: MutableState<Long?>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    isDownloading: MutableState<Boolean>,
    isUploading: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(imageVector = Icons.Filled.Work, contentDescription = null)
            Column(modifier = Modifier.weight(1f)) {
                // A blank file name means no resume is known, so the prompt title shows. Otherwise
                // the title confirms the upload.
                Text(
                    text = if (resumeFileName.value.isBlank()) {
                        "Upload your existing resume"
                    } else {
                        "Resume uploaded"
                    },
                    style = MaterialTheme.typography.titleMedium
                )
                // The subtitle shows the stored file name when one exists, or otherwise the PDF
                // hint.
                Text(
                    text = if (resumeFileName.value.isBlank()) {
                        "Choose a PDF to attach it privately to your profile."
                    } else {
                        resumeFileName.value
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // The status block depends on resumeId, while the shown size comes from
        // resumeSize, so the block can appear without a size.
        if (resumeId.value != null) {
            // A blank status is shown as "UPLOADED".
            val status = resumeStatus.value.ifBlank { "UPLOADED" }
            // Converts bytes to kilobytes with one decimal, so 1536 bytes gives " • 1.5 KB".
            // String.format uses the default locale, so the decimal separator can differ. A null
            // size adds nothing.
            val sizeKb = resumeSize.value?.let {
                " • ${String.format("%.1f", it / 1024.0)} KB"
            }.orEmpty()
            Text(
                text = "Status: $status$sizeKb",
                style = MaterialTheme.typography.bodySmall
            )
            // The remembered lambda captures the State objects, not their values. A click
            // therefore reads the current resumeId and file name even though the states are not
            // remember keys.
            val onDownloadOnly = remember(scope, manager, api, context) {
                {
                    downloadAndOpenResume(
                        scope,
                        resumeId,
                        message,
                        messageIsError,
                        manager,
                        api,
                        context,
                        isDownloading,
                        resumeFileName
                    )
                }
            }
            // The button is disabled during a download, which stops a second download from
            // starting while one is running.
            OutlinedButton(
                onClick = onDownloadOnly,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDownloading.value
            ) {
                if (isDownloading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp))
                } else {
                    Text("View / Download Resume")
                }
            }
        }

        // Restricts the document picker to the PDF MIME type. The result arrives in
        // ProfileScreen's resumeLauncher callback.
        val onChoosePdf = remember(openDocumentLauncher) {
            {
                openDocumentLauncher.launch(arrayOf("application/pdf"))
            }
        }
        // Disabled while an upload runs. The label switches from "Choose" to "Replace" once a file
        // name is known.
        Button(
            onClick = onChoosePdf,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isUploading.value
        ) {
            if (isUploading.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp))
            } else {
                Text(
                    if (resumeFileName.value.isBlank()) {
                        "Choose PDF resume"
                    } else {
                        "Replace PDF resume"
                    }
                )
            }
        }
        Text(
            text = "PDF only • Maximum file size 10 MB • Your resume is stored privately.",
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Each read and set helper in this group only reads or assigns the state's value. Compose
 * recomposes whatever reads that state after a write.
 */
fun readFirstName(state: MutableState<String>): String = state.value
fun readLastName(state: MutableState<String>): String = state.value
private fun readEmail(state: MutableState<String>): String = state.value
private fun readMobile(state: MutableState<String>): String = state.value
fun readGender(state: MutableState<String>): String = state.value
fun readDateOfBirth(state: MutableState<String>): String = state.value
private fun readShowDobPicker(state: MutableState<Boolean>): Boolean = state.value
private fun setShowDobPicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readHeadline(state: MutableState<String>): String = state.value
fun readAbout(state: MutableState<String>): String = state.value
private fun readExperience(state: MutableState<String>): String = state.value
fun readVisibility(state: MutableState<String>): String = state.value
private fun readCompletion(state: MutableState<Int>): Int = state.value
private fun setCompletionPercent(state: MutableState<Int>, value: Int) { state.value = value }
private fun readRecommendations(state: MutableState<List<String>>): List<String> = state.value
private fun readSaving(state: MutableState<Boolean>): Boolean = state.value
fun setSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMessage(state: MutableState<String>): String = state.value
private fun readMessageIsError(state: MutableState<Boolean>): Boolean = state.value
fun setMessageIsError(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readResumeFileName(state: MutableState<String>): String = state.value
private fun readResumeId(state: MutableState<Long?>): Long? = state.value
private fun readResumeSize(state: MutableState<Long?>): Long? = state.value
private fun readResumeStatus(state: MutableState<String>): String = state.value
private fun readResumeDownloading(state: MutableState<Boolean>): Boolean = state.value
private fun setResumeDownloading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readShowPreview(state: MutableState<Boolean>): Boolean = state.value
private fun setShowPreview(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readResumeUploading(state: MutableState<Boolean>): Boolean = state.value
fun setResumeUploading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Copies a ProfileRecord into the given states, with the same fallbacks as ProfileScreen's local
 * fill except where noted. Null text becomes "", a blank gender becomes "Prefer Not To Say", a
 * blank visibility becomes "Recruiters", and null experience becomes "0".
 */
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
    // takeIf turns a blank gender into null, so whitespace-only values fall back as well.
    setGender(gender, p.gender?.takeIf { it.isNotBlank() } ?: "Prefer Not To Say")
    setDateOfBirth(dateOfBirth, p.date_of_birth ?: "")
    setHeadline(headline, p.headline ?: "")
    setAboutMe(aboutMe, p.about_me ?: "")
    // The number's toString text is stored. A null experience gives "0" here, not the "0.0" used
    // by the local fill.
    setTotalExperience(experience, p.total_experience?.toString() ?: "0")
    setProfileVisibility(privacy, p.profile_visibility?.takeIf { it.isNotBlank() } ?: "Recruiters")
    // Completion is clamped, so 130 becomes 100 and -5 becomes 0. A null value becomes 0.
    setCompletionPercent(completion, (p.profile_completion ?: 0).coerceIn(0, 100))
}
/**
 * Takes the raw token and adds the "Bearer " prefix itself. Exceptions are swallowed by
 * runCatching, so callers never see a failure.
 */
suspend fun refreshCompletion(
    api: ProfileApi,
    completion: MutableState<Int>,
    recommendations: MutableState<List<String>>,
    bearer: String
) {
    runCatching { api.getCompletion("Bearer $bearer") }.onSuccess { response ->
        val data = response.body()?.data
        if (response.isSuccessful && response.body()?.success == true && data != null) {
            // A missing completion_percentage keeps the current value, so 40 stays 40. A reported
            // 120 is clamped to 100.
            setCompletionPercent(completion, (data.completion_percentage ?: readCompletion(completion)).coerceIn(0, 100))
            // Recommendations without a message are dropped. A successful response always replaces
            // the whole list, even when the new list is empty.
            setRecommendations(recommendations, data.recommendations.orEmpty().mapNotNull(ProfileRecommendation::message))
        }
    }
}
/**
 * Ignores a cancelled pick (null uri). Otherwise, it starts resumePicker in the given scope with
 * the nine form states that should be refilled after the upload.
 */
fun onResumePicked(
    scope: CoroutineScope, session: SessionManager, context: Context, api: ProfileApi,
    firstName: MutableState<String>, lastName: MutableState<String>, email: MutableState<String>,
    mobile: MutableState<String>, gender: MutableState<String>, dateOfBirth: MutableState<String>,
    headline: MutableState<String>, aboutMe: MutableState<String>, experience: MutableState<String>,
    uri: Uri?,
) {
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
    // Without a resume id, an error message is shown and no coroutine is started.
    val id = readResumeId(resumeId) ?: run {
        setResumeMessage(resumeMessage, "No uploaded resume found.")
        setMessageIsError(resumeMessageError, true)
        return
    }
    // Every step runs inside try, so any thrown exception becomes the shown message. The finally
    // block clears the download flag on both success and failure.
    scope.launch {
        setResumeDownloading(resumeDownloading, true)
        try {
            // error() throws IllegalStateException with this text, and the catch block shows that
            // text to the user.
            val token = session.token() ?: error("Session expired. Please sign in again.")
            val response = api.downloadResume("Bearer $token", id)
            // Non-2xx responses stop here and show their HTTP code, for example "Unable to
            // download resume (404)."
            if (!response.isSuccessful) error("Unable to download resume (${response.code()}).")
            val body = response.body() ?: error("The resume file is empty.")
            // Any character other than letters, digits, dot, underscore or hyphen is replaced by
            // "_", so "My CV (v2).pdf" becomes "My_CV__v2_.pdf". A slash cannot survive, so the
            // file stays directly in cacheDir. A blank name uses the default file name.
            val name = readResumeFileName(resumeFileName).ifBlank { "ixnoLor_resume.pdf" }.replace(Regex("[^A-Za-z0-9._-]"), "_")
            // The cache file is named after the resume, so downloading the same resume again
            // overwrites the previous copy.
            val file = File(context.cacheDir, name)
            // use closes both streams even if copying throws.
            body.byteStream().use { input -> file.outputStream().use { output -> input.copyTo(output) } }
            // Checks the bytes actually written, because a response with a body can still be zero
            // length.
            if (file.length() <= 0L) error("Downloaded resume is empty.")
            // FileProvider only returns a URI when a provider with this authority covers the cache
            // directory. Otherwise, getUriForFile throws and the catch block shows the message.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The viewer app gets temporary read access to the content URI. Without this flag,
                // it could not open the file.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Always shows a chooser titled "Open resume" instead of opening a default app
            // directly.
            context.startActivity(Intent.createChooser(intent, "Open resume"))
            setResumeMessage(resumeMessage, "Resume downloaded. Choose a PDF viewer to open it.")
            setMessageIsError(resumeMessageError, false)
        } catch (e: Exception) {
            // A thrown exception without a message falls back to the PDF viewer hint.
            setResumeMessage(resumeMessage, e.message ?: "Unable to open the resume. Please install a PDF viewer.")
            setMessageIsError(resumeMessageError, true)
        } finally {
            setResumeDownloading(resumeDownloading, false)
        }
    }
}
/**
 * Sets the given flag to true through setShowPreview.
 */
fun setFlagTrue(state: MutableState<Boolean>) { setShowPreview(state, true) }

/**
 * The bar clamps its value to 0–100 and divides by 100, so 45 fills 0.45 of the width. The text
 * shows the raw number. At 80 or more the encouraging message appears, while 79 still shows the
 * "complete more" hint.
 */
@Composable
private fun ColumnScope.profileCompletionCard(completion: Int) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Profile completion", style = MaterialTheme.typography.titleMedium)
        LinearProgressIndicator(
            progress = completion.coerceIn(0, 100) / 100f,
            modifier = Modifier.fillMaxWidth(),
        )
        Text("$completion% completed")
        Text(if (completion >= 80) "Your profile is looking strong. Keep your information up to date." else "Complete more sections to improve your visibility and job recommendations.", style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shows at most five bullet steps. With seven steps, five bullets are shown followed by "2 more
 * sections to complete".
 */
@Composable
private fun ColumnScope.recommendedStepsCard(steps: List<String>) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Recommended next steps", style = MaterialTheme.typography.titleMedium)
        steps.take(5).forEach { step -> Text("• $step", style = MaterialTheme.typography.bodySmall) }
        if (steps.size > 5) Text("${steps.size - 5} more sections to complete", style = MaterialTheme.typography.labelSmall)
    }
}

// Stores edited or selected text in the field's state.
private fun updateField(state: MutableState<String>, value: String) {
    state.value = value
}

// Edits of read-only fields are ignored.
private fun ignoreFieldEdit(value: String) {
}

@Composable
private fun suggestionLabel(value: String) { Text(value) }

@Composable
private fun profileIconButton(showDatePicker: MutableState<Boolean>) {
    // Setting the flag makes ProfileScreen compose the DatePickerDialog on its next recomposition.
    IconButton(onClick = { showDatePicker.value = true }) { Icon(Icons.Default.DateRange, contentDescription = null) }
}

private fun hideDatePicker(showDatePicker: MutableState<Boolean>) {
    // Called when the date dialog is dismissed. It only hides the dialog, so the stored date is
    // unchanged.
    showDatePicker.value = false
}

// Writes the picked day as an ISO date (UTC) and closes the dialog.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun datePickerConfirm(
    datePickerState: DatePickerState,
    dateState: MutableState<String>,
    showDatePicker: MutableState<Boolean>,
) {
    // With no day selected, the dialog still closes and the date stays as it was. Reading the
    // millis in UTC makes 0 become "1970-01-01", matching initialDobMillis.
    TextButton(onClick = {
        datePickerState.selectedDateMillis?.let { millis ->
            dateState.value = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC)
                .toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE)
        }
        showDatePicker.value = false
    }) { Text("OK") }
}

@Composable
private fun cancelButton(showDatePicker: MutableState<Boolean>) {
    TextButton(onClick = { showDatePicker.value = false }) { Text("Cancel") }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.datePickerContent(state: DatePickerState) {
    // The picker writes its selection into the shared state, which datePickerConfirm reads when OK
    // is pressed.
    DatePicker(state = state, title = { Text("Select date") })
}

// Stores the visibility option picked from the dropdown.
private fun onVisibilitySelected(option: String, visibility: MutableState<String>) {
    setVisibility(visibility, option)
}

@Composable
private fun VisibilityOptionText(option: String) {
    Text(option)
}

// Validates the form in order (first name, experience, date of birth) and saves it when all checks pass.
private fun onSaveProfile(
    experience: MutableState<String>,
    dateOfBirth: MutableState<String>,
    firstName: MutableState<String>,
    errorMessage: MutableState<String>,
    showError: MutableState<Boolean>,
    sessionManager: SessionManager,
    userId: MutableState<Long?>,
    scope: CoroutineScope,
    profileApi: ProfileApi,
    isSaving: MutableState<Boolean>,
    lastName: MutableState<String>,
    headline: MutableState<String>,
    summary: MutableState<String>,
    gender: MutableState<String>,
    visibility: MutableState<String>,
    resume: MutableState<String>,
    companyId: MutableState<Long?>,
    photoUrl: MutableState<String>
) {
    // Non-numeric text parses to null, which fails the range check below.
    val experienceYears = experience.value.toDoubleOrNull()

    // An empty date of birth is allowed; otherwise it has to parse as an ISO date.
    val isDateValid = dateOfBirth.value.isBlank() || runCatching {
        // Only the parse result matters. The parsed date itself is not kept.
        LocalDate.parse(dateOfBirth.value)
    }.isSuccess

    when {
        // The first name is trimmed before counting, so " A " has length 1 and fails.
        firstName.value.trim().length < 2 -> {
            setErrorMessage(errorMessage, "Enter your first name.")
            showError.value = true
        }

        // The range 0 to 60 is inclusive, so 60 passes, 60.5 fails, and "abc" fails as null.
        experienceYears == null || experienceYears < 0 || experienceYears > 60 -> {
            setErrorMessage(errorMessage, "Enter experience between 0 and 60 years.")
            showError.value = true
        }

        // Runs only after the name and experience checks pass, so just the first failing rule is
        // reported.
        !isDateValid -> {
            setErrorMessage(errorMessage, "Choose a valid date of birth from the calendar.")
            showError.value = true
        }

        else -> {
            // The save runs in the given scope. isSaving turns on before the request and is turned
            // off in both result branches.
            scope.launch {
                isSaving.value = true
                showError.value = false

                // The bearer header is built from getActiveAuthToken, and each text field except
                // visibility is trimmed before sending.
                val result = profileApi.updateProfile(
                    bearerToken = "Bearer ${sessionManager.getActiveAuthToken()}",
                    request = ProfileUpdateRequest(
                        firstName = firstName.value.trim(),
                        lastName = lastName.value.trim(),
                        headLine = headline.value.trim(),
                        professionalSummary = summary.value.trim(),
                        experience = experienceYears,
                        gender = gender.value.trim(),
                        dateOfBirth = dateOfBirth.value.trim(),
                        profileVisibility = visibility.value,
                        resume = resume.value.trim().takeIf {
                            // The resume is sent only when it is a non-empty http or https URL.
                            // Any other text is sent as null.
                            it.isNotEmpty() && (
                                    it.startsWith("https://") ||
                                            it.startsWith("http://")
                                    )
                        }
                    )
                )

                // Success writes the server's ids, photo URL and resume back into state. Failure
                // shows the result's message or a fallback.
                when (result) {
                    is NativeApiResult.Success -> {
                        // User and company ids are stored exactly as returned, including null.
                        setUserId(
                            userId,
                            result.value.userId
                        )

                        setCompanyId(
                            companyId,
                            result.value.companyId
                        )

                        // A null photo URL or resume from the server is stored as "".
                        setPhotoUrl(
                            photoUrl,
                            result.value.photoUrl.orEmpty()
                        )

                        setResume(
                            resume,
                            result.value.resume.orEmpty()
                        )

                        isSaving.value = false
                        showError.value = false
                    }

                    is NativeApiResult.Failure -> {
                        // isSaving is cleared before the error is shown, so the button becomes
                        // usable again at the same time.
                        isSaving.value = false

                        setErrorMessage(
                            errorMessage,
                            result.message
                                ?: "Profile could not be saved."
                        )

                        showError.value = true
                    }
                }
            }
        }
    }
}

/**
 * Shows a spinner instead of the label while isSaving is true.
 */
@Composable
private fun SaveButtonLabel(isSaving: MutableState<Boolean>) {

    if (isSaving.value) {

        CircularProgressIndicator(
            modifier = Modifier.size(20.dp)
        )

    } else {

        Text("Save profile")

    }

}

private fun dismissEditor(showDialog: MutableState<Boolean>) {
    // Only hides the dialog. No state is saved or reset.
    showDialog.value = false
}

/**
 * dateOfBirth arrives already formatted as dd/MM/yyyy, while the other values are read from live
 * state. The preview therefore always matches the form without email or mobile.
 */
@Composable
private fun ProfileSummaryContent(
    dateOfBirth: String,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    headline: MutableState<String>,
    summary: MutableState<String>,
    experience: MutableState<String>,
    gender: MutableState<String>,
    visibility: MutableState<String>,
    profileCompletion: MutableState<Int>,
    resume: MutableState<String>
) {

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // Blank name parts are skipped, so only "Ana" gives "Ana", and two blank parts give "Your
        // name".
        Text(
            text = listOf(firstName.value, lastName.value)
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .ifBlank {
                    "Your name"
                },
            style = MaterialTheme.typography.titleLarge
        )

        Text(
            text = headline.value.ifBlank {
                "Professional headline not added"
            },
            style = MaterialTheme.typography.titleMedium
        )

        Text(
            text = "Professional summary",
            style = MaterialTheme.typography.labelLarge
        )

        Text(
            text = summary.value.ifBlank {
                "No summary added yet."
            }
        )

        // Shows the experience text exactly as typed, so "2.5" appears as "Experience: 2.5 years".
        Text(
            text = "Experience: ${experience.value} years"
        )

        Text(
            text = "Gender: ${gender.value}"
        )

        // An empty formatted date shows "Not provided".
        Text(
            text = "Date of birth: ${
                dateOfBirth.ifBlank {
                    "Not provided"
                }
            }"
        )

        Text(
            text = "Profile visibility: ${visibility.value}"
        )

        Text(
            text = "Profile completion: ${profileCompletion.value}%"
        )

        // Shows the resume file name, or "Not uploaded" when it is blank.
        Text(
            text = "Resume: ${resume.value.ifBlank {
                "Not uploaded"
            }}"
        )

        Text(
            text = "Your email and mobile number are private and are not displayed in this profile preview.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary
        )

    }

}

@Composable
private fun ProfileEditButton(showDialog: MutableState<Boolean>) {

    // Edit hides the dialog through onEditClick, which returns the user to the form behind it.
    TextButton(
        onClick = {
            onEditClick(showDialog)
        }
    ) {

        Text("Edit")

    }

}

// Closes the preview dialog so the form can be edited.
private fun onEditClick(showDialog: MutableState<Boolean>) {
    showDialog.value = false
}

@Composable
private fun ProfileCloseButton(showDialog: MutableState<Boolean>) {

    // Close hides the dialog in the same way as Edit.
    TextButton(
        onClick = {
            onCloseClick(showDialog)
        }
    ) {

        Text("Close")

    }

}

private fun onCloseClick(showDialog: MutableState<Boolean>) {
    showDialog.value = false
}

/**
 * Each set helper below only assigns the given value to its state. None of them validates or
 * trims.
 */
private fun setFirstName(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setLastName(state: MutableState<String>, value: String) {
    state.value = value

}

private fun setLocation(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setCountry(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setGender(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDateOfBirth(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setHeadline(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setSummary(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setExperience(state: MutableState<String>, value: String) {

    state.value = value

}

private fun setVisibility(state: MutableState<String>, value: String) {

    state.value = value

}

private fun setSkills(
    state: MutableState<List<String>>,
    value: List<String>
) {

    state.value = value

}

private fun setErrorMessage(state: MutableState<String>, value: String) {

    state.value = value

}

private fun setResume(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setUserId(
    state: MutableState<Long?>,
    value: Long?
) {
    state.value = value
}

private fun setCompanyId(
    state: MutableState<Long?>,
    value: Long?
) {
    state.value = value
}

private fun setPhotoUrl(
    state: MutableState<String>,
    value: String
) {
    state.value = value
}

private fun setEmail(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setMobile(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAboutMe(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTotalExperience(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProfileVisibility(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRecommendations(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun setResumeMessage(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Uploads the picked resume with uploadPickedResume's checks, then refills the given fields from
 * the profile the server holds. A refused upload leaves the fields as they are.
 */
internal suspend fun resumePicker(
    session: SessionManager, context: Context, uri: Uri, api: ProfileApi,
    firstName: MutableState<String>, lastName: MutableState<String>, email: MutableState<String>,
    mobile: MutableState<String>, gender: MutableState<String>, dateOfBirth: MutableState<String>,
    headline: MutableState<String>, aboutMe: MutableState<String>, experience: MutableState<String>,
) {
    // failed holds the last value uploadPickedResume reported through its error callback. The
    // other callbacks discard what they receive.
    var failed = false
    // The completion and recommendation states are created here and not kept, so results the
    // upload writes into them go nowhere.
    uploadPickedResume(session, context, uri, api, {}, {}, { failed = it }, {}, {}, {}, {}, mutableStateOf(0), mutableStateOf(emptyList()))
    val token = session.token()
    // The profile refresh is skipped when the upload reported an error or the session has no
    // token.
    if (failed || token == null) return
    // Exceptions, a missing body or missing data all end the function without touching the fields.
    val profile = runCatching { api.getProfile("Bearer $token").body()?.data }.getOrNull() ?: return
    // Visibility and completion get new states that are thrown away, so only the nine
    // caller-provided fields are refilled.
    fill(firstName, lastName, email, mobile, gender, dateOfBirth, headline, aboutMe, experience, mutableStateOf(""), mutableStateOf(0), profile)
}
