/*
 * Builds the Material 3 theme by choosing a light or dark color scheme from the caller's flag and
 * passing it, with the shared Typography, to MaterialTheme around the given content.
 */
package com.ixnolor.ixnolor_v2.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColorScheme = lightColorScheme(
    primary = IxnolorNavy,
    onPrimary = Color.White,
    primaryContainer = IxnolorTealLight,
    onPrimaryContainer = IxnolorNavyDark,
    secondary = IxnolorTeal,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE5F4F2),
    onSecondaryContainer = IxnolorNavy,
    background = IxnolorBackground,
    onBackground = IxnolorText,
    surface = IxnolorSurface,
    onSurface = IxnolorText,
    surfaceVariant = Color(0xFFF0F4F8),
    onSurfaceVariant = IxnolorMuted,
    error = IxnolorError,
    outline = IxnolorBorder
)

/**
 * Only primary, secondary and tertiary are set here, so every other dark role keeps its
 * darkColorScheme default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF9CC8E2),
    secondary = Color(0xFF72D6C4),
    tertiary = Color(0xFFFFC36B)
)

@Composable
fun Ixnolor_v2Theme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to false, so callers get LightColorScheme unless they pass true; nothing
    // here reads the system setting.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
