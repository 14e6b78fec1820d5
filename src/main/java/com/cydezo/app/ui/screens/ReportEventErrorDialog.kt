/*
 * Renders the event error report as one AlertDialog whose state sits in six MutableState holders.
 * The holders are kept as objects rather than delegated, since most are handed to helper classes:
 * the chip toggle, the details change, the category picker, the submit label and the result
 * callback. The submit tap copies the chosen labels, the details and, while the category option is
 * on, the suggestion into submitEventErrorReport. Once submittedOk is true, the icon, title, body
 * and buttons switch to the success layout. The category choices come from the events currently
 * loaded in the view model.
 */
package com.cydezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSuccess
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolSurfaceVariant
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// ──────────────────────────────────────────────────────────────────────────────
// MODAL DE REPORTE DE ERRO (evento)
// ──────────────────────────────────────────────────────────────────────────────

/**
 * The event's error report: error types, a suggested category when the category is wrong, free
 * details, then MainViewModel.submitEventErrorReport. The view model checks that something was
 * chosen or written and maps the labels below; its message shows under the form.
 */
@Composable
fun ReportEventErrorDialog(
    event          : Event,
    viewModel      : MainViewModel,
    onDismiss      : () -> Unit
) {
    // Full labels (sent to the view model, which maps them) to the chip's short text.
    val options = remember {
        // Built once per dialog. The left value is the one stored in selectedErrors and sent, so
        // the checks for "Erro de categoria" below must match its text exactly.
        listOf(
            "Endereço incorreto"           to "📍 Endereço incorreto",
            "Erro de categoria"            to "🏷️ Categoria errada",
            "Evento cancelado / encerrado" to "🚫 Cancelado / encerrado",
            "Data ou horário incorreto"    to "🕒 Data ou horário",
            "Link quebrado ou errado"      to "🔗 Link com problema"
        )
    }
    // A set of full labels. toList at submit copies it, so toggling chips afterwards does not
    // change a report already sent.
    val selectedErrors    = remember { mutableStateOf(setOf<String>()) }
    // Handed to the category picker. It is not cleared when the category option is turned off, so
    // an earlier pick returns if the option is turned on again. The takeIf at submit keeps it out
    // of the report while the option is off.
    val suggestedCategory = remember { mutableStateOf<String?>(null) }
    // Raw text from the details field, passed on as typed. Nothing in this dialog trims it or
    // turns a blank value into an empty one.
    val detailsText       = remember { mutableStateOf("") }
    // Set true on the submit tap and read by Cancelar, the submit button and onDismissSafe.
    // Nothing in this function sets it back to false, so leaving the sending state rests on the
    // callback it is passed to.
    val isSubmitting      = remember { mutableStateOf(false) }
    // Null or blank shows no message. The submit tap clears it, and the chip and details actions
    // are handed the holder too.
    val errorMsg          = remember { mutableStateOf<String?>(null) }
    // Nothing here resets it, so once it is true the dialog shows the success layout until it
    // leaves composition.
    val submittedOk       = remember { mutableStateOf(false) }

    // The categories offered are those of the loaded events.
    val events by viewModel.events.collectAsState()
    // Recomputed only when the collected events list changes, not on the recompositions caused by
    // typing or chip toggles.
    val allCategories = remember(events) {
        // Categories are trimmed, blank ones dropped, duplicates removed, then sorted in plain
        // String order, which is case-sensitive. For example, [" Teatro", "música", "Teatro", ""]
        // gives ["Teatro", "música"], since uppercase sorts before lowercase.
        events.map { it.category.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
    }
    // remember compares keys with equals, so a new events list with the same categories keeps the
    // same picker. The suggestedCategory holder it is given is remembered separately, so it
    // survives any rebuild.
    val categoryPicker = remember(allCategories) { ReportEventErrorCategoryPicker(allCategories, suggestedCategory) }
    // Remembered once. It receives the isSubmitting holder rather than a Boolean, so a single
    // instance can see every later value.
    val submitContent = remember { SubmitButtonContent(isSubmitting) }

    val accent = FarolAccent
    // Back press and outside taps cannot close the dialog while a request is in flight.
    val onDismissSafe: () -> Unit = { if (!isSubmitting.value) onDismiss() }

    // onDismissRequest gets the guarded wrapper. Cancelar and Fechar call onDismiss directly, and
    // Cancelar is disabled during a send instead.
    AlertDialog(
        onDismissRequest = onDismissSafe,

        // ── ÍCONE em círculo (alerta ou sucesso) ──
        icon = {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(
                        if (submittedOk.value) FarolSuccess.copy(alpha = 0.16f) else accent.copy(alpha = 0.15f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Decorative: the title text already says whether the report was sent, so no
                // content description is given.
                Icon(
                    imageVector = if (submittedOk.value) Icons.Default.CheckCircle else Icons.Default.Flag,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (submittedOk.value) FarolSuccess else accent
                )
            }
        },

        // ── TÍTULO ──
        title = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = if (submittedOk.value) "Relato Enviado!" else "Reportar Erro no Evento",
                    color = FarolTextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(4.dp))
                // The event title is capped at two lines, so a long one cannot crowd the form.
                Text(
                    text = event.title,
                    color = accent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },

        // ── CORPO ──
        text = {
            if (submittedOk.value) {
                // The success body replaces the whole form, so the chips, field and error line are
                // gone once the report is sent.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Obrigado por avisar! Vamos revisar as informações deste evento.",
                        color = FarolTextSecondary,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp
                    )
                }
            } else {
                // Scrolls so the chips, the open category picker, the four-line field and the
                // error still fit on short screens.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        text = "O que está incorreto?",
                        color = FarolTextSecondary,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Two chips a row; the fifth takes a row of its own.
                    options.chunked(2).forEach { rowOptions ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // isOn is read from the current set during composition and handed to
                            // ErrorOptionToggleAction together with the label and the
                            // selectedErrors and errorMsg holders.
                            rowOptions.forEach { (label, short) ->
                                val isOn = label in selectedErrors.value
                                // weight(1f) splits each row evenly, so the lone fifth chip spans
                                // the whole width.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(9.dp))
                                        .background(if (isOn) accent.copy(alpha = 0.18f) else FarolSurfaceVariant)
                                        .border(1.dp, if (isOn) accent else FarolLine, RoundedCornerShape(9.dp))
                                        .clickable(onClick = ErrorOptionToggleAction(isOn, label, selectedErrors, errorMsg))
                                        .padding(horizontal = 8.dp, vertical = 9.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // One line with an ellipsis keeps every chip the same height,
                                    // even when its short label is long.
                                    Text(
                                        text = short,
                                        color = if (isOn) accent else FarolTextPrimary,
                                        fontSize = 11.5.sp,
                                        fontWeight = if (isOn) FontWeight.Bold else FontWeight.Medium,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                        }
                    }

                    // The category chips open under the options while "Erro de categoria" is on.
                    AnimatedVisibility(visible = "Erro de categoria" in selectedErrors.value) {
                        // The picker was already built with the category list and the
                        // suggestedCategory holder; here it is only placed.
                        with(categoryPicker) { Content() }
                    }

                    // Campo livre de detalhes
                    OutlinedTextField(
                        value = detailsText.value,
                        onValueChange = DetailsChangeAction(detailsText, errorMsg),
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = {
                            Text("Detalhes do erro (opcional)", color = FarolTextSecondary, fontSize = 13.sp)
                        },
                        singleLine = false, maxLines = 4, minLines = 2,
                        shape = RoundedCornerShape(10.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor     = FarolTextPrimary,
                            unfocusedTextColor   = FarolTextPrimary,
                            focusedContainerColor   = FarolSurfaceVariant,
                            unfocusedContainerColor = FarolSurfaceVariant,
                            focusedBorderColor      = accent,
                            unfocusedBorderColor    = FarolLine
                        )
                    )

                    // Blank messages are skipped, so an empty string leaves no empty red line
                    // under the form.
                    errorMsg.value?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            text = it,
                            color = FarolError,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        },

        // ── BOTÕES ──
        confirmButton = {
            if (submittedOk.value) {
                // No request is pending in the success state, so Fechar calls onDismiss without
                // the guard.
                Button(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Fechar", fontWeight = FontWeight.Bold) }
            } else {
                // Guarded twice. enabled turns false only after recomposition, so the isSubmitting
                // check also stops a second tap that lands before then.
                Button(
                    onClick = { if (!isSubmitting.value) {
                        // Set before the call. If the callback ran synchronously and this line
                        // came after it, the button would stay stuck in the sending state.
                        isSubmitting.value = true
                        // Clears the last failure so it does not sit under the form during the new
                        // attempt.
                        errorMsg.value = null
                        // The suggestion is sent only while the category option that shows it is
                        // on. The view model refuses an empty report through the same callback.
                        viewModel.submitEventErrorReport(
                            event,
                            selectedErrors.value.toList(),
                            suggestedCategory.value.takeIf { "Erro de categoria" in selectedErrors.value },
                            detailsText.value,
                            ReportResultCallback(isSubmitting, submittedOk, errorMsg)
                        )
                    }},
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent),
                    enabled = !isSubmitting.value,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Passes the Button's RowScope as receiver, so the label content lays out in
                    // the button's row.
                    submitContent(this)
                }
            }
        },

        dismissButton = {
            if (!submittedOk.value) {
                // Hidden after success, leaving Fechar alone. Disabled during a send, so Cancel
                // cannot close the dialog mid-request.
                TextButton(
                    onClick  = onDismiss,
                    enabled  = !isSubmitting.value,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Cancelar", color = FarolTextSecondary, fontWeight = FontWeight.Medium)
                }
            }
        },

        containerColor = FarolSurface
    )
}
