/*
 * Keeps one composable lambda that shows a sample e-mail address as muted 13 sp hint text.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

// Placeholder of the e-mail field
internal object EmailFieldPlaceholder {
    /**
     * It takes no receiver, so it fits any slot that expects a no-argument composable.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "seu@email.com",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }
}
