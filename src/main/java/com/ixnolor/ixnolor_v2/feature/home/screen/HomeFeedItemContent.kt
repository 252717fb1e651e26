/*
 * Draws one lazy-list row by index: it fetches that job, marks it saved when its id is in
 * savedJobIds, and gives JobCard click callbacks bound to it.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class HomeFeedItemContent(
    private val items: List<JobPreview>,
    private val savedJobIds: Set<Int>,
    private val onToggleSaved: (Int) -> Unit,
    private val onJobClick: (JobPreview) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val job = items[index]
        // Each remember call is keyed on its callback and job, so the same callback object
        // survives recomposition until one of them changes.
        JobCard(
            job,
            job.id in savedJobIds,
            remember(onToggleSaved, job) { ToggleSavedCallback(onToggleSaved, job) },
            remember(onJobClick, job) { JobClickCallback(onJobClick, job) },
        )
    }
}
