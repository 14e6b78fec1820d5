/*
 * Shows a confirmation dialog whose wording and buttons depend on isSaved: a saved event offers
 * only removal, an unsaved one offers two ways to save. The dialog never closes itself. Each
 * button only hands control to one of the caller's callbacks. Dismissing and cancelling both end
 * in onDismiss, so the caller alone decides when the dialog leaves the screen.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * Asks what saving the event means. Not saved yet: save it and take it off today's list
 * (onSaveAndHideNow), or save it and keep it in the list (onSaveAlwaysVisible). Already saved:
 * remove it from the agenda (onRemoveBookmark). Every button only calls its callback; the caller
 * closes the dialog.
 */
@Composable
fun SaveEventDialog(
    event: Event,
    isSaved: Boolean,
    onDismiss: () -> Unit,
    onSaveAndHideNow: () -> Unit,
    onSaveAlwaysVisible: () -> Unit,
    onRemoveBookmark: () -> Unit
) {
    // Tapping outside the dialog or pressing back goes to onDismiss, the same callback as the
    // Cancelar button, so every way out without choosing behaves the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = if (isSaved) "Remover da Minha Agenda?" else "Salvar na Minha Agenda",
                color = FarolTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The title is capped at two lines with an ellipsis, so a long event name cannot
                // push the buttons down.
                Text(
                    text = event.title,
                    color = FarolAccent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // This text is chosen by the same isSaved test as the title, so the heading and
                // the explanation always describe the same action.
                Text(
                    text = if (isSaved) {
                        "Este evento está na sua agenda. Deseja removê-lo?"
                    } else {
                        "Você pode salvar e tirar o evento da lista de hoje, ou salvar e mantê-lo visível."
                    },
                    color = FarolTextSecondary,
                    fontSize = 13.sp
                )
            }
        },
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Every button, including Cancelar, sits in the confirm slot as a full-width
                // Column rather than using a dismiss slot. That fixes the order: the action or
                // actions first, and Cancelar always last.
                if (isSaved) {
                    Button(
                        onClick = onRemoveBookmark,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = FarolError),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Remover dos salvos", fontWeight = FontWeight.Bold, color = FarolBg) }
                } else {
                    // The click handler is not onSaveAndHideNow itself but whatever
                    // SaveForAnotherDayAction returns when given it.
                    Button(
                        onClick = SaveForAnotherDayAction(onSaveAndHideNow),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = FarolAccent),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Salvar e ocultar hoje", fontWeight = FontWeight.Bold, color = FarolBg) }
                    // The outlined style marks this as the second choice beside the filled button
                    // above. It still saves the event, but keeps it in today's list.
                    OutlinedButton(
                        onClick = onSaveAlwaysVisible,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = FarolAccent),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Salvar e manter visível", fontWeight = FontWeight.Bold) }
                }
                // Cancelar appears in both states and does exactly what a dismissal outside the
                // dialog does.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Cancelar", color = FarolTextSecondary, fontWeight = FontWeight.Medium) }
            }
        },
        containerColor = FarolSurface
    )
}
