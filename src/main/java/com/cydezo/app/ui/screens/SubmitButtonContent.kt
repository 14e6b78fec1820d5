/*
 * Draws the row content of the report submit button from a shared isSubmitting flag. While the
 * flag is true it shows a small spinner and "Enviando..."; otherwise it shows "Enviar Relato".
 * SubmitReportAction sets the flag before submitting, and ReportResultCallback clears it when the
 * view model reports back. Both labels share FarolBg and bold weight.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cydezo.app.ui.theme.FarolBg

internal class SubmitButtonContent(
    private val isSubmitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state's value inside the composable makes this content recompose when the
        // flag flips, so the label swaps with no other trigger.
        if (isSubmitting.value) {
            // The 18dp size keeps it inline with the text; FarolBg matches the label color.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = FarolBg,
                strokeWidth = 2.dp
            )
            // The 8dp gap keeps the spinner from touching the text.
            Spacer(modifier = Modifier.width(8.dp))
            Text("Enviando...", color = FarolBg, fontWeight = FontWeight.Bold)
        } else {
            Text("Enviar Relato", color = FarolBg, fontWeight = FontWeight.Bold)
        }
    }
}
