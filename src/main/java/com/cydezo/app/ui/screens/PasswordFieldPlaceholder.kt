/*
 * Keeps one composable lambda that shows eight escaped characters as muted 13 sp hint text.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

// Placeholder of the password field
internal object PasswordFieldPlaceholder {
    /**
     * The style matches the e-mail and name placeholders, so the input fields look alike.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }
}
