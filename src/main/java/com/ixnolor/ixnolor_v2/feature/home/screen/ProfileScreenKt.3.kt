package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnolor.ixnolor_v2.core.session.SessionManager
import com.ixnolor.ixnolor_v2.feature.authentication.api.ProfileApi
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // Gives null for blank or non-numeric text, which the experience check rejects. Fractions such
    // as "2.5" parse and are accepted.
    val experienceYears = experience.value.toDoubleOrNull()

    // An empty date of birth is allowed; otherwise it has to parse as an ISO date.
    val isDateValid = dateOfBirth.value.isBlank() || runCatching {
        LocalDate.parse(dateOfBirth.value)
    }.isSuccess

    // Checks run in this order and stop at the first failure, so only one error message is shown
    // at a time. A later problem appears only after the earlier ones are fixed.
    when {
        // Measured after trimming, so " A " counts as one character and is rejected.
        firstName.value.trim().length < 2 -> {
            setErrorMessage(errorMessage, "Enter your first name.")
            showError.value = true
        }

        // Both ends are inclusive: 0 and 60 pass, while -1 and 60.5 fail.
        experienceYears == null || experienceYears < 0 || experienceYears > 60 -> {
            setErrorMessage(errorMessage, "Enter experience between 0 and 60 years.")
            showError.value = true
        }

        !isDateValid -> {
            setErrorMessage(errorMessage, "Choose a valid date of birth from the calendar.")
            showError.value = true
        }

        else -> {
            // The field values are read inside the coroutine when the request is built, after
            // isSaving has been set.
            scope.launch {
                isSaving.value = true
                showError.value = false

                val result = profileApi.updateProfile(
                    bearerToken = "Bearer ${sessionManager.getActiveAuthToken()}",
                    request = ProfileUpdateRequest(
                        firstName = firstName.value.trim(),
                        lastName = lastName.value.trim(),
                        headLine = headline.value.trim(),
                        Professionalsummary = summary.value.trim(),
                        experience = experienceYears,
                        gender = gender.value.trim(),
                        dateOfBirth = dateOfBirth.value.trim(),
                        profileVisibility = visibility.value,
                        resume = resume.value.trim().takeIf {
                            // The resume is sent only when it is an http or https link. Any other
                            // text, such as "cv.pdf", is sent as null.
                            it.isNotEmpty() && (
                                    it.startsWith("https://") ||
                                            it.startsWith("http://")
                                    )
                        }
                    )
                )

                when (result) {
                    is NativeApiResult.Success -> {
                        // On success the screen state is overwritten from the response rather than
                        // kept from the form. A null userId or companyId is stored as null.
                        setUserId(
                            userId,
                            result.value.userId
                        )

                        setCompanyId(
                            companyId,
                            result.value.companyId
                        )

                        setPhotoUrl(
                            photoUrl,
                            result.value.photoUrl.orEmpty()
                        )

                        // A null resume in the response clears the resume held locally, including
                        // one the user typed.
                        setResume(
                            resume,
                            result.value.resume.orEmpty()
                        )

                        // isSaving is reset on both the success and the failure path, so the
                        // spinner never stays after a result arrives.
                        isSaving.value = false
                        showError.value = false
                    }

                    is NativeApiResult.Failure -> {
                        isSaving.value = false

                        // Falls back to a generic text when the failure carries no message.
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

@Composable
private fun SaveButtonLabel(isSaving: MutableState<Boolean>) {

    // The spinner replaces the label while saving. At 20dp it stays within the button's height.
    if (isSaving.value) {

        CircularProgressIndicator(
            modifier = Modifier.size(20.dp)
        )

    } else {

        Text("Save profile")

    }

}

private fun dismissEditor(showDialog: MutableState<Boolean>) {
    showDialog.value = false
}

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

        // Blank parts are dropped before joining, so "Ann" with an empty last name shows "Ann". If
        // both names are blank, it shows "Your name".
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

        // Shows the raw text from the field, not the parsed number, so "5.0" stays "5.0".
        Text(
            text = "Experience: ${experience.value} years"
        )

        Text(
            text = "Gender: ${gender.value}"
        )

        // Unlike the other fields, the date of birth arrives as a plain String rather than a
        // MutableState.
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

        Text(
            text = "Resume: ${resume.value.ifBlank {
                "Not uploaded"
            }}"
        )

        // Email and mobile number are never passed into this preview, so the note matches what is
        // rendered.
        Text(
            text = "Your email and mobile number are private and are not displayed in this profile preview.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary
        )

    }

}

@Composable
private fun ProfileEditButton(showDialog: MutableState<Boolean>) {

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

    TextButton(
        onClick = {
            onCloseClick(showDialog)
        }
    ) {

        Text("Close")

    }

}

/**
 * Has the same effect as onEditClick: both only hide the dialog.
 */
private fun onCloseClick(showDialog: MutableState<Boolean>) {
    showDialog.value = false
}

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
