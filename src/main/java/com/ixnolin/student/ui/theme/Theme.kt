/*
 * Wraps content in MaterialTheme with one of two fixed colour schemes chosen by a dark flag. It
 * also publishes that flag to the composition, so a theme nested inside inherits the outer choice.
 * An outermost call without an argument gets the local's default, false, and so the light scheme.
 */
package com.ixnolin.student.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
    primary = Color(0xFF3D5AFE),
    secondary = Color(0xFF00BFA5),
    background = Color(0xFFF4F6FB),
    surface = Color.White
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFF8C9EFF),
    secondary = Color(0xFF64FFDA),
    background = Color(0xFF101218),
    surface = Color(0xFF1C1F27)
)

/** Whether the nearest theme above is dark, so a nested theme without an argument keeps it. */
private val LocalDarkTheme = staticCompositionLocalOf { false }

@Composable
fun IxnolinStudentTheme(darkTheme: Boolean = LocalDarkTheme.current, content: @Composable () -> Unit) {
    // The flag must be provided around MaterialTheme, so that nested calls inside content read
    // this value as their default instead of false.
    CompositionLocalProvider(LocalDarkTheme provides darkTheme) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}
