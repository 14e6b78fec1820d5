/*
 * Shows the event suggestion form and, after a successful send, a thank-you state, choosing
 * between them on isSuccess inside one scrolling column. Six remembered states carry the screen:
 * the three field texts, isSubmitting, errorMessage and isSuccess. Field edits go through
 * SetTitleAction, SetVenueAction and SetTicketUrlAction, each also given errorMessage, and the
 * send button hands all six states to SubmitMissingEventAction together with the view model. These
 * states use remember rather than rememberSaveable, so they live only while the screen stays in
 * composition and are lost on configuration change.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSuccess
import com.cydezo.app.ui.theme.FarolSurfaceVariant
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// Add-event screen (ADD_EVENT): title, venue and link of a missing event, sent through
// MainViewModel.submitMissingEvent, then a success state.
@Composable
fun AddEventScreen(viewModel: MainViewModel) {
    // Plain states rather than delegates: the field, submit and result actions write into them.
    val title = remember { mutableStateOf("") }
    val venue = remember { mutableStateOf("") }
    val ticketUrl = remember { mutableStateOf("") }
    // Drives both the send button's enabled flag and SubmitButtonLabel, so the button dims and
    // relabels together.
    val isSubmitting = remember { mutableStateOf(false) }
    // Null means no message is shown; only the actions it is passed to and the send-another reset
    // write it.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // While true the fields are not composed, but their texts stay in state until the reset button
    // clears them.
    val isSuccess = remember { mutableStateOf(false) }

    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it; the background before it fills the whole viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FarolBg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the heading the width left after the close icon, so long text wraps
            // instead of pushing the icon off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text("Sugerir um evento", color = FarolTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text(
                    "Sentiu falta de um evento na agenda? Conte para a gente.",
                    color = FarolTextSecondary,
                    fontSize = 13.sp
                )
            }
            // The close icon returns to EVENTOS, like "Voltar para Eventos".
            IconButton(onClick = SetEventosTab(viewModel), content = AddEventScreenSlots.closeIcon)
        }
        Spacer(Modifier.height(20.dp))

        if (isSuccess.value) {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                FormSuccessMessage("Evento enviado!", "Obrigado! Vamos revisar a sugestão antes de publicá-la na agenda.")
                Spacer(Modifier.height(24.dp))
                // Another event starts from an empty form.
                Button(
                    onClick = {
                        title.value = ""
                        venue.value = ""
                        ticketUrl.value = ""
                        errorMessage.value = null
                        isSuccess.value = false
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = FarolAccent),
                    content = AddEventScreenSlots.sendAnotherEventLabel
                )
                Spacer(Modifier.height(8.dp))
                // Uses the same SetEventosTab action as the close icon, so both exits behave
                // alike.
                TextButton(
                    onClick = SetEventosTab(viewModel),
                    modifier = Modifier.fillMaxWidth(),
                    content = AddEventScreenSlots.backToEventsLabel
                )
            }
        } else {
            // spacedBy(6.dp) sets the gap between each label and its field; with the 8dp spacers,
            // a field and the next label sit 6 + 8 + 6 = 20dp apart.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AddEventFieldLabel("Título do evento")
                // Each onValueChange action is built with errorMessage as well, which is how an
                // edit can clear the last error shown.
                OutlinedTextField(
                    value = title.value,
                    onValueChange = SetTitleAction(title, errorMessage),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = AddEventScreenSlots.titlePlaceholder,
                    leadingIcon = AddEventScreenSlots.titleIcon,
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = addEventFieldColors()
                )
                Spacer(Modifier.height(8.dp))
                AddEventFieldLabel("Local")
                OutlinedTextField(
                    value = venue.value,
                    onValueChange = SetVenueAction(venue, errorMessage),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = AddEventScreenSlots.venuePlaceholder,
                    leadingIcon = AddEventScreenSlots.venueIcon,
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = addEventFieldColors()
                )
                Spacer(Modifier.height(8.dp))
                AddEventFieldLabel("Link do ingresso ou do evento")
                // KeyboardType.Uri only requests a URL-friendly keyboard; it does not check the
                // text, so any string can reach the send action.
                OutlinedTextField(
                    value = ticketUrl.value,
                    onValueChange = SetTicketUrlAction(ticketUrl, errorMessage),
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = AddEventScreenSlots.ticketUrlPlaceholder,
                    leadingIcon = AddEventScreenSlots.ticketUrlIcon,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    colors = addEventFieldColors()
                )
            }

            // Only the last attempt's message shows; any field edit clears it.
            val error = errorMessage.value
            // Shown only after an attempt writes a message; the spacer sits inside the check, so
            // no gap is left when there is no error.
            if (error != null) {
                Spacer(Modifier.height(12.dp))
                Text(error, color = FarolError, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }

            Spacer(Modifier.height(20.dp))
            // Disabled while a send is in flight, so one tap sends one suggestion.
            Button(
                onClick = SubmitMissingEventAction(viewModel, isSubmitting, errorMessage, title, venue, ticketUrl, isSuccess),
                enabled = !isSubmitting.value,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FarolAccent,
                    disabledContainerColor = FarolAccent.copy(alpha = 0.6f),
                    disabledContentColor = Color.White
                )
            ) {
                // Gets the MutableState itself and reads it there, so the label follows
                // isSubmitting as it changes.
                SubmitButtonLabel(isSubmitting)
            }
        }
    }
}

/**
 * Drawn above the field instead of as its label parameter, so it stays in place and visible after
 * typing.
 */
@Composable
private fun AddEventFieldLabel(text: String) {
    Text(text, color = FarolTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Called for each of the three fields so they share one palette; only the text, container and
 * border colors differ from the defaults.
 */
@Composable
private fun addEventFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = FarolTextPrimary,
    unfocusedTextColor = FarolTextPrimary,
    focusedContainerColor = FarolSurfaceVariant,
    unfocusedContainerColor = FarolSurfaceVariant,
    focusedBorderColor = FarolAccent,
    unfocusedBorderColor = FarolLine
)

/** The success state's check mark, [title] and [message], shared by the add-event and feedback forms. */
@Composable
internal fun FormSuccessMessage(title: String, message: String) {
    // Emits its parts straight into the caller's layout without a container of its own, so the
    // caller's Column decides alignment; AddEventScreen centers them.
    Box(
        modifier = Modifier.size(64.dp).clip(CircleShape).background(FarolSuccess.copy(alpha = 0.16f)),
        contentAlignment = Alignment.Center
    ) {
        // A null contentDescription leaves the icon out of accessibility; the title text below
        // states the result.
        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(34.dp), tint = FarolSuccess)
    }
    Spacer(Modifier.height(14.dp))
    Text(title, color = FarolTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(6.dp))
    Text(
        message,
        color = FarolTextSecondary,
        fontSize = 13.5.sp,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}
