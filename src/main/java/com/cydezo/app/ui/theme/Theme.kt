/*
 * Builds a single light Material 3 color scheme from the palette and wraps all content in
 * MaterialTheme with it, regardless of system dark mode. On a real device it also paints the
 * status and navigation bars with the white surface color and requests dark icons on them.
 */
package com.cydezo.app.ui.theme

import android.app.Activity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = FarolAccent,
    onPrimary = Color.White,
    primaryContainer = FarolSurfaceVariant,
    onPrimaryContainer = FarolTextPrimary,
    secondary = FarolInfo,
    onSecondary = Color.White,
    background = FarolBg,
    onBackground = FarolTextPrimary,
    surface = FarolSurface,
    onSurface = FarolTextPrimary,
    surfaceVariant = FarolSurfaceVariant,
    onSurfaceVariant = FarolTextSecondary,
    outline = FarolLine
)

@Composable
fun FarolDaCidadeTheme(
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    // Preview tooling runs in edit mode without a real Activity window, so window changes are
    // skipped there.
    if (!view.isInEditMode) {
        // Runs after every successful composition, reapplying the bar colors.
        SideEffect {
            // Requires the view's context to be the Activity itself; any other context type makes
            // this cast throw.
            val window = (view.context as Activity).window
            window.statusBarColor = FarolSurface.toArgb()
            window.navigationBarColor = FarolSurface.toArgb()

            // Usa cor escura de icone de status no fundo claro
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
            // Light appearance means dark icons, keeping them visible on the white bars set above.
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = true
        }
    }

    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
