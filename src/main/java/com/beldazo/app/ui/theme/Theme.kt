/*
 * Applies a fixed light Material 3 color scheme to composable content by wrapping it in
 * MaterialTheme, so descendants read these colors.
 */
package com.beldazo.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val RetailRed = Color(0xFFE51C23)
val RetailGreen = Color(0xFF2E7D32)

/**
 * Error reuses the primary color, so error states share the primary accent.
 */
private val scheme = lightColorScheme(
    primary = RetailRed,
    onPrimary = Color.White,
    secondary = RetailGreen,
    background = Color(0xFFF7F7F7),
    surface = Color.White,
    error = RetailRed,
)

@Composable
fun RetailTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = scheme, content = content)
}
