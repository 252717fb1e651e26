/*
 * No-argument callback that passes its job's id to onToggleSaved.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

internal class ToggleSavedCallback(
    private val onToggleSaved: (Int) -> Unit,
    private val job: JobPreview,
) : () -> Unit {
    override fun invoke() {
        onToggleSaved(job.id)
    }
}
