/*
 * Keeps one composable lambda that renders a fixed, non-localized paragraph in the secondary theme
 * text color at 13.5 sp.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextSecondary

// Warning text of the delete-account confirmation dialog
internal object DeleteAccountWarningText {
    /**
     * The 19 sp line height, set above the 13.5 sp font size, adds space between the wrapped lines
     * of this long text.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "Tem certeza de que deseja apagar permanentemente sua conta e todos os seus dados salvos na nuvem (categorias favoritas, eventos salvos e ocultos)? Esta a\u00e7\u00e3o n\u00e3o pode ser desfeita.",
            color = FarolTextSecondary,
            fontSize = 13.5.sp,
            lineHeight = 19.sp
        )
    }
}
