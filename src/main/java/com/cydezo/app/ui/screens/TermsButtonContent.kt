/*
 * Keeps one RowScope composable lambda that renders a muted 11.5 sp button label.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

// Label of the terms of service button
internal object TermsButtonContent {
    /**
     * It shares its color and size with the privacy policy label, so the two labels match.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Termos de Servi\u00e7o",
            color = FarolTextMuted,
            fontSize = 11.5.sp
        )
    }
}
