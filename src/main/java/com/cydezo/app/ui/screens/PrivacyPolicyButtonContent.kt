/*
 * Keeps one RowScope composable lambda that renders a muted 11.5 sp button label.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

// Label of the privacy policy button
internal object PrivacyPolicyButtonContent {
    /**
     * It is smaller than the 12 sp forgot-password label and muted rather than accent-colored.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Pol\u00edtica de Privacidade",
            color = FarolTextMuted,
            fontSize = 11.5.sp
        )
    }
}
