/*
 * Shows one matched job as a card whose expanded state comes from a set of job ids shared across
 * the list.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnolor.ixnolor_v2.feature.jobs.model.MatchedJobRecord

@Composable
internal fun LazyItemScope.JobMatchItemContent(
    index: Int,
    items: List<MatchedJobRecord>,
    onJobSelected: (MatchedJobRecord) -> Unit,
    expandedJobIds: MutableState<Set<Long>>,
) {
    val match = items[index]
    val isExpanded = match.id in expandedJobIds.value
    // Keyed on isExpanded and match, so the remembered toggle is rebuilt whenever the state flips
    // and removes the id only when the card was expanded.
    val onExpandToggle = remember(isExpanded, match) {
        {
            expandedJobIds.value = if (isExpanded) {
                expandedJobIds.value - match.id
            } else {
                expandedJobIds.value + match.id
            }
        }
    }
    // Remembered so the card keeps the same open callback until the callback or the job changes.
    val onJobSelectedStable = remember(onJobSelected, match) {
        { onJobSelected(match) }
    }
    MatchJobCard(
        job = match,
        expanded = isExpanded,
        onExpand = onExpandToggle,
        onOpen = onJobSelectedStable,
    )
}
