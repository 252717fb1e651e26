/*
 * No-argument callback that hands its fixed job to onJobClick.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal class JobClickCallback(
    private val onJobClick: (JobPreview) -> Unit,
    private val job: JobPreview,
) : () -> Unit {
    override fun invoke() {
        onJobClick(job)
    }
}
