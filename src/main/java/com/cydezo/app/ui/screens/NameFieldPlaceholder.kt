/*
 * Keeps one composable lambda that shows a muted 13 sp prompt asking how the user prefers to be
 * called.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

// Placeholder of the name field
internal object NameFieldPlaceholder {
    /**
     * It uses the same color and size as the e-mail and password placeholders.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "Como prefere ser chamado?",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }
}
