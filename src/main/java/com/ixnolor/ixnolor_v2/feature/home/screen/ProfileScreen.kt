package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.ixnolor.ixnolor_v2.core.network.RetrofitClient
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileRecord
import com.ixnolor.ixnolor_v2.feature.authentication.model.UpsertProfileRequest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(modifier: Modifier, onSignOut: () -> Unit) {
    val context = LocalContext.current
    // Both objects are remembered so that recomposition does not recreate the session or the
    // service.
    val session = remember { SessionManager(context) }
    val api = remember { RetrofitClient.createService(ProfileApi::class.java) }
    val scope = rememberCoroutineScope()
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("Prefer Not To Say") }
    var dob by remember { mutableStateOf("") }
    var showDobPicker by remember { mutableStateOf(false) }

    // The stored dob is ISO yyyy-MM-dd and is shown as dd/MM/yyyy, so "1990-04-07" becomes
    // "07/04/1990". An empty or unparseable value gives "" so the placeholder shows instead.
    val dobLabel = remember(dob) {
        runCatching { LocalDate.parse(dob).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrDefault("")
    }
    // The picker works in epoch millis at UTC midnight, so "1990-04-07" maps to the start of that
    // day in UTC. This is null when dob is empty or cannot be parsed.
    val initialDobMillis = remember(dob) {
        runCatching { LocalDate.parse(dob).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
    }
    // The initial selection is only used when this state is first created. Later dob changes reach
    // the picker through the effect below.
    val dobPickerState = rememberDatePickerState(initialSelectedDateMillis = initialDobMillis)
    // Keep the picker selection in sync with the stored date of birth.
    LaunchedEffect(initialDobMillis) {
        // Only a non-null date is pushed, so clearing dob leaves the previous picker selection in
        // place.
        if (initialDobMillis != null) dobPickerState.selectedDateMillis = initialDobMillis
    }

    var headline by remember { mutableStateOf("") }
    var about by remember { mutableStateOf("") }
    var experience by remember { mutableStateOf("0.0") }
    var visibility by remember { mutableStateOf("Recruiters") }
    var completion by remember { mutableStateOf(0) }
    var completionRecommendations by remember { mutableStateOf<List<String>>(emptyList()) }
    var isSaving by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("Loading your profile…") }
    var isError by remember { mutableStateOf(false) }
    var resumeFileName by remember { mutableStateOf("") }
    var resumeId by remember { mutableStateOf<Long?>(null) }
    var resumeSize by remember { mutableStateOf<Long?>(null) }
    var resumeStatus by remember { mutableStateOf("") }
    var isResumeActionRunning by remember { mutableStateOf(false) }
    var showPreview by remember { mutableStateOf(false) }
    var isUploadingResume by remember { mutableStateOf(false) }

    // Failures and unsuccessful responses are ignored here, which leaves the current completion
    // and recommendations unchanged. A null percentage is shown as 0.
    suspend fun refreshCompletion(token: String) {
        runCatching { api.refreshCompletion("Bearer $token") }.onSuccess { response ->
            val data = response.body()?.data
            if (response.isSuccessful && response.body()?.success == true && data != null) { completion = data.completionPct ?: 0; completionRecommendations = data.recommendations }
        }
    }

    // This overwrites every form field from the server record but leaves the resume fields and
    // recommendations alone. A null or blank gender maps to "Prefer Not To Say" so one chip stays
    // selected. A null experience maps to "0.0".
    fun fill(profile: ProfileRecord) {
        firstName = profile.firstName.orEmpty(); lastName = profile.lastName.orEmpty(); email = profile.email.orEmpty(); mobile = profile.mobile.orEmpty()
        gender = if (profile.gender.isNullOrBlank()) "Prefer Not To Say" else profile.gender.orEmpty()
        dob = profile.dateOfBirth.orEmpty(); headline = profile.headline.orEmpty(); about = profile.about.orEmpty(); experience = profile.experience?.toString() ?: "0.0"
        // The profile load and refreshCompletion both write completion and run concurrently on
        // entry, so whichever finishes last sets the shown value.
        visibility = profile.profileVisibility ?: "Recruiters"; completion = profile.completionPct ?: 0
    }

    // The uri is null when the user cancels the document picker, and in that case nothing changes.
    val resumeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            val token = session.token()
            if (token == null) { message = "Your session has expired. Please sign in again."; isError = true; return@launch }
            isUploadingResume = true
            runCatching {
                val resolver = context.contentResolver
                // When the resolver reports no type, the file is sent as generic binary.
                val mimeType = resolver.getType(uri) ?: "application/octet-stream"
                // The whole file is read into memory. A null stream throws, and runCatching routes
                // that to onFailure with the "Unable to read resume." message.
                val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IllegalStateException("Unable to read resume.")
                // The upload name is the URI's last path segment, or "resume" if the URI has none.
                api.uploadResume("Bearer $token", uri.lastPathSegment ?: "resume", mimeType, bytes.toRequestBody(mimeType.toMediaType()))
            }
                .onSuccess { response ->
                    val resume = response.body()?.data?.resume
                    if (response.isSuccessful && response.body()?.success == true && resume != null) {
                        resumeId = resume.resumeId; resumeFileName = resume.fileName.orEmpty(); resumeSize = resume.fileSize; resumeStatus = resume.status.orEmpty()
                        message = response.body()?.message ?: "Resume uploaded successfully."; isError = false
                        // Completion is refreshed only after a successful upload.
                        refreshCompletion(token)
                    } else { message = response.body()?.message ?: "Upload failed (${response.code()})."; isError = true }
                }
                .onFailure { message = it.message ?: "Unable to read resume."; isError = true }
            // This is reset after both success and failure so the upload button becomes enabled
            // again.
            isUploadingResume = false
        }
    }

    // These three effects each run once when the screen enters composition, and they run
    // independently of one another.
    LaunchedEffect(Unit) { session.token()?.let { refreshCompletion(it) } }
    LaunchedEffect(Unit) {
        val token = session.token()
        if (token == null) { message = "Your session has expired. Please sign in again."; isError = true }
        else runCatching { api.getProfile("Bearer $token") }.onSuccess { response ->
            val envelope = response.body()
            val profile = envelope?.data
            if (response.isSuccessful && envelope != null && envelope.success && profile != null) {
                fill(profile)
                message = "Profile loaded."; isError = false
            } else { message = envelope?.message ?: "Unable to load profile (${response.code()})."; isError = true }
        }.onFailure { message = it.message ?: "Unable to connect to the profile service."; isError = true }
    }
    LaunchedEffect(Unit) {
        // Without a token, the resume lookup is skipped silently. Its failures are also ignored,
        // since the profile load already reports session expiry.
        val token = session.token() ?: return@LaunchedEffect
        runCatching { api.getResume("Bearer $token") }.onSuccess { response ->
            val resume = response.body()?.data?.resume
            if (response.isSuccessful && response.body()?.success == true && resume != null) { resumeId = resume.resumeId; resumeFileName = resume.fileName.orEmpty(); resumeSize = resume.fileSize; resumeStatus = resume.status.orEmpty() }
        }
    }

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("My profile", style = MaterialTheme.typography.headlineSmall)
        Text("Complete your profile to help people find the right opportunity.", style = MaterialTheme.typography.bodyMedium)
        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = { showPreview = true }) { Text("Preview profile") }
        Card(modifier = Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { Text("Profile completion: $completion%", style = MaterialTheme.typography.titleMedium) } }
        if (completionRecommendations.isNotEmpty()) Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) { Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { completionRecommendations.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) } } }
        Text("Personal information", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = firstName, onValueChange = { firstName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("First name") }, singleLine = true)
        OutlinedTextField(value = lastName, onValueChange = { lastName = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Last name") }, singleLine = true)
        // Email and mobile ignore edits and are only ever set by fill from the server record.
        OutlinedTextField(value = email, onValueChange = {}, modifier = Modifier.fillMaxWidth(), label = { Text("Email") }, readOnly = true, singleLine = true)
        OutlinedTextField(value = mobile, onValueChange = {}, modifier = Modifier.fillMaxWidth(), label = { Text("Mobile") }, readOnly = true, singleLine = true)
        Text("Contact details are private and cannot be edited here.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        Text("Gender", style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf("Male", "Female", "Other", "Prefer Not To Say").forEach { item -> FilterChip(selected = gender == item, onClick = { gender = item }, label = { Text(item) }) } }
        OutlinedTextField(value = dobLabel, onValueChange = {}, modifier = Modifier.fillMaxWidth(), readOnly = true, label = { Text("Date of birth") }, placeholder = { Text("DD/MM/YYYY") }, trailingIcon = { IconButton(onClick = { showDobPicker = true }) { Icon(Icons.Filled.DateRange, null) } }, singleLine = true)
        if (showDobPicker) DatePickerDialog(onDismissRequest = { showDobPicker = false }, confirmButton = { TextButton(onClick = {
            dobPickerState.selectedDateMillis?.let { dob = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE) }
            showDobPicker = false
        }) { Text("OK") } }, dismissButton = { TextButton(onClick = { showDobPicker = false }) { Text("Cancel") } }) { DatePicker(state = dobPickerState) }
        Text("Professional information", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(value = headline, onValueChange = { headline = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Headline (optional)") }, placeholder = { Text("e.g. Software Engineer") }, singleLine = true)
        OutlinedTextField(value = about, onValueChange = { about = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp), label = { Text("About (optional)") }, singleLine = false, minLines = 4)
        OutlinedTextField(value = experience, onValueChange = { experience = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Experience (optional)") }, singleLine = true)
        Text("My resume", style = MaterialTheme.typography.titleMedium)
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (resumeId == null) { Text("Upload your resume"); Text("PDF, DOC or DOCX", style = MaterialTheme.typography.bodySmall) }
            else { Text(resumeFileName.ifBlank { "Resume uploaded" }); if (resumeStatus.isNotBlank()) Text("Status: $resumeStatus", style = MaterialTheme.typography.bodySmall); resumeSize?.let { Text("Size: ${it / 1024} KB", style = MaterialTheme.typography.bodySmall) } }
            // These MIME types limit the picker to PDF, DOC and DOCX, and the button is disabled
            // while an upload is running.
            Button(onClick = { resumeLauncher.launch(arrayOf("application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) }, enabled = !isUploadingResume && !isResumeActionRunning) { Text(if (isUploadingResume) "Uploading…" else if (resumeId == null) "Upload resume" else "Replace resume") }
        } }
        Text("Profile visibility", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { listOf("Public", "Recruiters", "Private").forEach { item -> FilterChip(selected = visibility == item, onClick = { visibility = item }, label = { Text(item) }) } }
        // The names are trimmed and written back before validation, so whitespace-only names fail
        // the blank check.
        Button(modifier = Modifier.fillMaxWidth(), enabled = !isSaving, onClick = {
            firstName = firstName.trim(); lastName = lastName.trim()
            val validation = when { firstName.isBlank() || lastName.isBlank() -> "Please enter your first and last name."; dob.isBlank() -> "Please select your date of birth."; else -> "" }
            if (validation.isNotBlank()) { message = validation; isError = true }
            else scope.launch {
                val token = session.token()
                if (token == null) { message = "Your session has expired. Please sign in again."; isError = true; return@launch }
                isSaving = true; message = "Saving your profile…"; isError = false
                // Blank optional fields are sent as null. Experience is sent as the raw text the
                // user typed, while gender and visibility are always sent.
                val request = UpsertProfileRequest(firstName = firstName, lastName = lastName, gender = gender, dateOfBirth = dob, headline = headline.ifBlank { null }, about = about.ifBlank { null }, experience = experience.ifBlank { null }, profileVisibility = visibility)
                runCatching { api.upsertProfile("Bearer $token", request) }.onSuccess { response ->
                    val data = response.body()?.data
                    if (response.isSuccessful && response.body()?.success == true && data != null) {
                        // The form is refilled from the profile the server returns, so whatever
                        // the server stored replaces the local edits.
                        fill(data.profile)
                        refreshCompletion(token)
                        message = "Profile saved successfully."; isError = false
                    } else { message = response.body()?.message ?: "Failed to save profile (${response.code()})."; isError = true }
                }.onFailure { message = it.message ?: "Unable to save profile now."; isError = true }
                // This is reset on every outcome after a token was found. An early return for a
                // missing token never sets it true.
                isSaving = false
            }
        }) { Text(if (isSaving) "Saving…" else "Save profile") }
        if (message.isNotBlank()) Text(message, color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        Text("Your email and mobile number are private. Public profile views must never expose them.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = onSignOut) { Text("Sign out") }
    }
    if (showPreview) AlertDialog(onDismissRequest = { showPreview = false }, confirmButton = { TextButton(onClick = { showPreview = false }) { Text("OK") } }, dismissButton = { TextButton(onClick = { showPreview = false }) { Text("Close") } }, title = { Text("Profile preview") }, text = {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The trim drops the stray space when one of the two names is blank.
            Text("$firstName $lastName".trim())
            if (headline.isNotBlank()) Text(headline)
            Text("Gender: $gender")
            Text("Date of birth: ${dobLabel.ifBlank { "—" }}")
            Text("Experience: $experience")
            Text("Visibility: $visibility")
            Text("Completion: $completion%")
            if (resumeFileName.isNotBlank()) Text("Resume: $resumeFileName")
            if (about.isNotBlank()) Text(about)
        }
    })
}
