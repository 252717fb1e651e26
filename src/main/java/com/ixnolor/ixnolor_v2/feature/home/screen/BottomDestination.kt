/*
 * Holds a text label and a vector icon together as one immutable value.
 */
package com.ixnolor.ixnolor_v2.feature.home.screen

import androidx.compose.ui.graphics.vector.ImageVector

internal data class BottomDestination(
    val label: String,
    val icon: ImageVector
)
