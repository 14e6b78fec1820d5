/*
 * Fills a button row with a submit label chosen from isSubmitting: while true, an 18dp white
 * spinner, an 8dp spacer and "Enviando..."; otherwise "Enviar Evento". Because the MutableState's
 * value is read here, a change to the caller's state recomposes this label.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.SubmitButtonLabel(isSubmitting: MutableState<Boolean>) {
    if (isSubmitting.value) {
        // Loading state in submit button
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
        Text("Enviando...", color = Color.White, fontWeight = FontWeight.Bold)
    } else {
        // Only the idle label sets 15.sp; the busy text keeps its default size.
        Text("Enviar Evento", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
