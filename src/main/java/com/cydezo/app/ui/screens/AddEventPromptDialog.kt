/*
 * Shows a stateless confirm dialog before the add-event form, whose body text changes with
 * isLoggedIn; the caller owns its visibility and must hide it through onDismiss or after
 * onConfirm.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * Asks before the add-event form opens. onConfirm only requests it: the caller shows the
 * interstitial and then switches to ADD_EVENT, so the dialog may stay up for that moment.
 */
@Composable
fun AddEventPromptDialog(
    isLoggedIn: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside the dialog and the Cancelar button both call onDismiss, so the two ways out
    // behave the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = FarolSurface,
        title = {
            Text("Enviar um evento", color = FarolTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            // The suggestion carries the account's name and e-mail only when signed in.
            Text(
                text = if (isLoggedIn) {
                    "Conhece um evento que não está na agenda? Informe o título, o local e o link, e a sugestão será enviada com a sua conta para revisão."
                } else {
                    "Conhece um evento que não está na agenda? Informe o título, o local e o link, e a sugestão será enviada para revisão."
                },
                color = FarolTextSecondary,
                fontSize = 13.5.sp,
                lineHeight = 19.sp
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // Bold accent text marks Continuar as the main action.
                Text("Continuar", color = FarolAccent, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Muted color keeps Cancelar weaker than the accent-colored Continuar.
                Text("Cancelar", color = FarolTextMuted)
            }
        }
    )
}
