package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@Composable
private fun ColumnScope.profileCompletionCard(completion: Int) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Profile completion", style = MaterialTheme.typography.titleMedium)
        // Only the bar is clamped to 0–100. The text below shows the raw value, so 150 gives a
        // full bar and "150% completed".
        LinearProgressIndicator(
            progress = completion.coerceIn(0, 100) / 100f,
            modifier = Modifier.fillMaxWidth(),
        )
        Text("$completion% completed")
        // The threshold is inclusive: exactly 80 already counts as strong.
        Text(if (completion >= 80) "Your profile is looking strong. Keep your information up to date." else "Complete more sections to improve your visibility and job recommendations.", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun ColumnScope.recommendedStepsCard(steps: List<String>) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Recommended next steps", style = MaterialTheme.typography.titleMedium)
        // At most five steps are listed. With 8 steps, five bullets appear plus "3 more sections
        // to complete". With exactly 5, no footer appears. An empty list leaves only the heading.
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
    // This only opens the picker; closing happens through confirm, cancel or hideDatePicker.
    IconButton(onClick = { showDatePicker.value = true }) { Icon(Icons.Default.DateRange, contentDescription = null) }
}

private fun hideDatePicker(showDatePicker: MutableState<Boolean>) {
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
    // A null selection (nothing picked yet) leaves the stored date unchanged, but the dialog still
    // closes. Converting in UTC keeps the picked calendar day, since the picker reports that day's
    // start in UTC.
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
    // Closing here never writes to the date field.
    TextButton(onClick = { showDatePicker.value = false }) { Text("Cancel") }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.datePickerContent(state: DatePickerState) {
    DatePicker(state = state, title = { Text("Select date") })
}
