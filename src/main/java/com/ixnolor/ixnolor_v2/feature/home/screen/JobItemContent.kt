/*
 * Binds a job list, the saved job ids and two callbacks, so that a lazy-list item can be drawn
 * from its index alone.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class JobItemContent(
    private val items: List<JobPreview>,
    private val savedJobIds: Set<Int>,
    private val onToggleSaved: (Int) -> Unit,
    private val onJobClick: (JobPreview) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val job = items[index]
        // The saved flag is a membership test on job.id, and each lambda captures this job.
        JobCard(
            job,
            job.id in savedJobIds,
            { onToggleSaved(job.id) },
            { onJobClick(job) }
        )
    }
}
