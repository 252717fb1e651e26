/*
 * Defines the app's fixed palette as full-alpha ARGB colors. Theme.kt maps all ten onto the light
 * color scheme, while the dark scheme uses none of them.
 */
package com.ixnolor.ixnolor_v2.ui.theme

import androidx.compose.ui.graphics.Color

val IxnolorNavy = Color(0xFF123047)
val IxnolorNavyDark = Color(0xFF0B2235)
val IxnolorTeal = Color(0xFF0F9D8A)
val IxnolorTealLight = Color(0xFFD9F3EE)
val IxnolorBackground = Color(0xFFF7F9FC)
val IxnolorSurface = Color(0xFFFFFFFF)
val IxnolorText = Color(0xFF172B3A)
val IxnolorMuted = Color(0xFF64748B)
val IxnolorBorder = Color(0xFFE2E8F0)
val IxnolorError = Color(0xFFB42318)
