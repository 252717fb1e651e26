/*
 * Supplies small composable pieces of fixed text and a loading spinner for the skill-matches
 * screen. Most are extension functions on RowScope or LazyItemScope, so they can only be called
 * inside a row-like content lambda or a lazy list item. None of them hold state.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Has no receiver, so any composable can call it.
 */
@Composable
internal fun FindSkillText() {
    Text("Find a skill")
}
/**
 * The RowScope receiver is unused in the body and only limits where the text can be called.
 */
@Composable
internal fun RowScope.RemoveButtonText() {
    Text(text = "Remove")
}
/**
 * Fills the item's width and pads 24 dp on each side, so the spinner sits centred with space
 * around it.
 */
@Composable
internal fun LazyItemScope.LoadingJobsIndicator() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
/**
 * Takes bodyMedium from the current MaterialTheme, so its look follows the theme's typography.
 */
@Composable
internal fun LazyItemScope.AddSkillsHintText() {
    Text(
        text = "Add and save your skills to see relevant jobs.",
        style = MaterialTheme.typography.bodyMedium,
    )
}
@Composable
internal fun LazyItemScope.NoMatchingJobsText() {
    Text(
        text = "No matching jobs are available right now. Check again as new jobs are posted.",
        style = MaterialTheme.typography.bodyMedium,
    )
}
@Composable
internal fun LazyItemScope.NoJobsMatchPercentageText() {
    Text(
        text = "No jobs meet this match percentage yet. Try a lower filter or add more skills.",
        style = MaterialTheme.typography.bodyMedium,
    )
}
/**
 * Like RemoveButtonText, it must be called inside a RowScope.
 */
@Composable
internal fun RowScope.ViewJobAndApplyText() {
    Text(text = "View job and apply")
}
