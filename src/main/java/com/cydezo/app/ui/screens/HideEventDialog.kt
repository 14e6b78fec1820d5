/*
 * Stateless confirmation dialog for hiding one event. It shows the event's title and a question,
 * then three full-width buttons stacked in the confirm slot: hide for the day, hide always,
 * cancel. There is no separate dismiss slot. The dialog keeps no state of its own and leaves
 * acting on the choice, and closing, to the caller's callbacks.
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
 * Asks how to hide the event: on its day only (onHideForDay) or for good, every event with its
 * title (onPermanentHide). Every button only calls its callback; the caller closes the dialog.
 */
@Composable
fun HideEventDialog(
    event: Event,
    onDismiss: () -> Unit,
    onHideForDay: () -> Unit,
    onPermanentHide: () -> Unit
) {
    // Back press and taps outside go to onDismiss, the same callback as Cancelar, so the caller
    // handles every way of backing out in one place.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "Ocultar evento",
                color = FarolTextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The event title is capped at two lines and cut with an ellipsis, so a long title
                // cannot push the buttons down.
                Text(
                    text = event.title,
                    color = FarolAccent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The question names both choices, in the same order as the two action buttons
                // below.
                Text(
                    text = "Ocultar só neste dia, ou não mostrar mais este evento em nenhuma data?",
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
                // The filled accent button is the main choice. Its click handler is
                // HideForDayAction built from onHideForDay, rather than the callback passed
                // directly.
                Button(
                    onClick = HideForDayAction(onHideForDay),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = FarolAccent),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ocultar só neste dia", fontWeight = FontWeight.Bold, color = FarolBg) }
                // Outlined in the error colour to set it apart as the wider choice, which covers
                // every date and not only the shown day.
                OutlinedButton(
                    onClick = onPermanentHide,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = FarolError),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ocultar sempre", fontWeight = FontWeight.Bold) }
                // Full width like the others, so the three choices line up as a single column.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Cancelar", color = FarolTextSecondary, fontWeight = FontWeight.Medium) }
            }
        },
        containerColor = FarolSurface
    )
}
