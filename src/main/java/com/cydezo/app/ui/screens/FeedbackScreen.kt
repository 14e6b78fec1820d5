/*
 * Renders the feedback form and keeps none of its state itself: nine MainViewModel flows are read
 * through collectAsState, and user input is written straight back to the writable ones or passed
 * to ViewModel methods. The feedbackSuccess flag picks between a thank-you panel and the form. In
 * the form the user picks a type from the fixed list, can see and clear an optional target, types
 * a comment and an optional e-mail, and submits. Sending, errors and reset are left to
 * submitFeedback, feedbackError and resetFeedbackState. Two small private helpers give the field
 * captions and the text field colors one shared look.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolSurfaceVariant
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// The feedback types, as FarolRepository.classifyIdeaCategory knows them, with their labels.
private val feedbackTypes = listOf(
    "sugestao" to "Sugestão",
    "bug_app" to "Bug no app",
    "erro_evento" to "Erro em evento",
    "erro_cinema" to "Erro no cinema"
)

// Feedback screen (FEEDBACK): all its state and actions live in MainViewModel.
@Composable
fun FeedbackScreen(viewModel: MainViewModel) {
    // Each collectAsState turns a ViewModel flow into Compose state, so any change the ViewModel
    // makes recomposes this screen. The screen only reads these values; changes go back through
    // the flows' value setters or ViewModel methods.
    val type by viewModel.feedbackType.collectAsState()
    val comment by viewModel.feedbackComment.collectAsState()
    val email by viewModel.feedbackEmail.collectAsState()
    val targetTitle by viewModel.feedbackTargetTitle.collectAsState()
    val targetVenue by viewModel.feedbackTargetVenue.collectAsState()
    val targetCategory by viewModel.feedbackTargetCategory.collectAsState()
    val isSubmitting by viewModel.isSubmittingFeedback.collectAsState()
    val isSuccess by viewModel.feedbackSuccess.collectAsState()
    val error by viewModel.feedbackError.collectAsState()

    // Modifier order matters here. The background comes before verticalScroll, so it fills the
    // fixed viewport, and the padding comes after, so it scrolls with the content. The form can be
    // taller than the screen once the comment field grows to eight lines.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(FarolBg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Text("Feedback", color = FarolTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(
            "Sugestões, bugs ou dados errados: tudo ajuda a melhorar a agenda.",
            color = FarolTextSecondary,
            fontSize = 13.sp
        )
        Spacer(Modifier.height(20.dp))

        // Only the area below the title and subtitle switches. Those two texts show in both the
        // success and the form states.
        if (isSuccess) {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                FormSuccessMessage("Feedback enviado!", "Obrigado por ajudar a melhorar o Farol da Cidade.")
                Spacer(Modifier.height(24.dp))
                // resetFeedbackState also drops the target, so the next feedback starts general.
                Button(
                    onClick = { viewModel.resetFeedbackState() },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = FarolAccent)
                ) {
                    Text("Enviar outro feedback", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        } else {
            FeedbackLabel("Tipo")
            Spacer(Modifier.height(6.dp))
            // chunked(2) lays the four types out as two rows of two chips: [sugestao, bug_app] and
            // [erro_evento, erro_cinema]. With an odd number of types, the last row would hold one
            // chip, and weight(1f) would stretch it to full width.
            feedbackTypes.chunked(2).forEach { rowTypes ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Destructuring each Pair gives the stored key and the shown label. Only the
                    // key is compared with type and written back to feedbackType.
                    rowTypes.forEach { (value, label) ->
                        val isOn = type == value
                        // At most one chip is highlighted, because isOn compares against the
                        // single feedbackType value. If that value matches none of the keys, no
                        // chip looks selected. Clicking sets the value directly, so tapping the
                        // chip that is already selected leaves it selected.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(9.dp))
                                .background(if (isOn) FarolAccent.copy(alpha = 0.18f) else FarolSurfaceVariant)
                                .border(1.dp, if (isOn) FarolAccent else FarolLine, RoundedCornerShape(9.dp))
                                .clickable { viewModel.feedbackType.value = value }
                                .padding(vertical = 10.dp, horizontal = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // maxLines = 1 keeps the two chips in a row at the same height. A
                            // label wider than its half of the row is cut off instead of wrapping.
                            Text(
                                label,
                                color = if (isOn) FarolAccent else FarolTextSecondary,
                                fontSize = 12.5.sp,
                                fontWeight = if (isOn) FontWeight.Bold else FontWeight.Medium,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            // The target set by openFeedbackForEvent / openFeedbackForMovie, with a way to clear it.
            val title = targetTitle
            // Copying targetTitle into a local val lets Kotlin smart-cast it to non-null. A
            // property read through a delegate can't be smart-cast.
            if (title != null) {
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(FarolSurface)
                        .border(1.dp, FarolLine, RoundedCornerShape(10.dp))
                        .padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Sobre", color = FarolTextMuted, fontSize = 11.sp)
                        Text(
                            title,
                            color = FarolTextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Venue and category show only when they are non-null and non-blank. For
                        // example, venue "A" with category "B" gives "A · B", venue "A" with
                        // category null gives "A", and both blank gives no line at all.
                        val details = listOfNotNull(targetVenue, targetCategory).filter { it.isNotBlank() }
                        if (details.isNotEmpty()) {
                            Text(details.joinToString(" · "), color = FarolTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    // Clearing is left to clearFeedbackTarget. Once targetTitle becomes null, this
                    // whole row is dropped on the next recomposition.
                    IconButton(onClick = { viewModel.clearFeedbackTarget() }) {
                        Icon(Icons.Default.Close, contentDescription = "Remover", modifier = Modifier.size(18.dp), tint = FarolTextMuted)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            FeedbackLabel("Comentário")
            Spacer(Modifier.height(6.dp))
            // Each keystroke writes to feedbackComment.value, so the typed text survives
            // recomposition only because the ViewModel holds it. The field grows from four to
            // eight lines and then scrolls inside itself.
            OutlinedTextField(
                value = comment,
                onValueChange = { viewModel.feedbackComment.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Descreva sua sugestão ou o erro encontrado...", color = FarolTextMuted, fontSize = 13.sp) },
                minLines = 4,
                maxLines = 8,
                shape = RoundedCornerShape(10.dp),
                colors = feedbackFieldColors()
            )

            Spacer(Modifier.height(12.dp))
            FeedbackLabel("E-mail (opcional)")
            Spacer(Modifier.height(6.dp))
            // Left blank, the signed-in account's e-mail is sent instead.
            OutlinedTextField(
                value = email,
                onValueChange = { viewModel.feedbackEmail.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Para podermos responder", color = FarolTextMuted, fontSize = 13.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = feedbackFieldColors()
            )

            // This uses the same local-copy trick as title, for the smart cast. The message shows
            // above the submit button only while feedbackError is non-null.
            val message = error
            if (message != null) {
                Spacer(Modifier.height(12.dp))
                Text(message, color = FarolError, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }

            Spacer(Modifier.height(20.dp))
            // enabled = !isSubmitting blocks repeat taps while a send is running. The disabled
            // colors keep the button accent-tinted with white content instead of the default
            // disabled look.
            Button(
                onClick = { viewModel.submitFeedback() },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FarolAccent,
                    disabledContainerColor = FarolAccent.copy(alpha = 0.6f),
                    disabledContentColor = Color.White
                )
            ) {
                // During a send, the button content switches to a spinner followed by
                // "Enviando...". Button places its content in a row, so the spinner, spacer and
                // text sit side by side.
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Enviando...", color = Color.White, fontWeight = FontWeight.Bold)
                } else {
                    Text("Enviar Feedback", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Shared caption style for the three field headings (type, comment and e-mail), so they look the
 * same and change in one place.
 */
@Composable
private fun FeedbackLabel(text: String) {
    Text(text, color = FarolTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Both text fields use these colors. The container and text colors stay the same with or without
 * focus; only the border switches from FarolLine to FarolAccent when the field is focused.
 */
@Composable
private fun feedbackFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = FarolTextPrimary,
    unfocusedTextColor = FarolTextPrimary,
    focusedContainerColor = FarolSurfaceVariant,
    unfocusedContainerColor = FarolSurfaceVariant,
    focusedBorderColor = FarolAccent,
    unfocusedBorderColor = FarolLine
)
