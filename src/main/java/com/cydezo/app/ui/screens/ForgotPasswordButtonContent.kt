/*
 * Keeps one composable lambda that renders a 12 sp label in the accent color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolAccent

// Label of the forgot-password button
internal object ForgotPasswordButtonContent {
    /**
     * The RowScope receiver matches the content parameter of Material 3 buttons, which place their
     * children in a row.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Esqueci minha senha",
            color = FarolAccent,
            fontSize = 12.sp
        )
    }
}
