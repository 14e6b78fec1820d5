/*
 * Renders the movie error report as one AlertDialog driven by five local state values read through
 * delegated properties. All are held in remember and lost once the dialog leaves composition. The
 * user toggles reason chips and may type details. Enviar relato sets isSubmitting, snapshots the
 * selected reasons and the details (blank turned to empty) and calls submitMovieErrorReport with a
 * lambda. That lambda clears isSubmitting and then either sets submittedOk, which swaps the icon,
 * title, body and buttons to the success layout, or stores a message shown under the form while
 * the inputs stay as they were.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Movie
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSuccess
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolSurfaceVariant
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// ──────────────────────────────────────────────────────────────────────────────
// MODAL DE REPORTE DE ERRO (filme / sessão)
// ──────────────────────────────────────────────────────────────────────────────

@Composable
fun ReportMovieErrorDialog(
    movie          : Movie,
    viewModel      : MainViewModel,
    onDismiss      : () -> Unit
) {
    // Etiquetas rápidas (chips selecionáveis em grade): motivo completo to rótulo curto
    val tags = remember {
        // Each pair is the full reason and the chip label. The full reason is what goes into
        // `selected` and is sent to the view model. The short label is only displayed. Wrapped in
        // remember so the list is built once per dialog instance.
        listOf(
            "Horário de sessão incorreto" to "🕒 Horário incorreto",
            "Cinema / Sala incorreta"     to "🏛️ Cinema / Sala",
            "Preço incorreto"             to "💰 Preço incorreto",
            "Link de ingresso quebrado"   to "🔗 Link com problema",
            "Áudio (LEG/DUB) incorreto"   to "🗣️ Áudio (LEG/DUB)",
            "Sinopse / Classificação"     to "🎬 Sinopse / Dados"
        )
    }
    // Holds full reasons, never short labels. It may be empty when sending, since no tag is
    // required and the report can go out with only details, or with nothing at all.
    var selected      by remember { mutableStateOf(setOf<String>()) }
    // Kept exactly as typed while editing. Only at submit does a blank value such as three spaces
    // go out as an empty string; text with content is sent untrimmed.
    var details       by remember { mutableStateOf("") }
    // Blocks a second send and any dismissal while a request is in flight. It is cleared only by
    // the submitMovieErrorReport callback.
    var isSubmitting  by remember { mutableStateOf(false) }
    // Null hides the error line. Only a failed callback sets it, and a new send, a chip toggle or
    // any edit of the details clears it.
    var errorMsg      by remember { mutableStateOf<String?>(null) }
    // Once true, the body, title, icon and buttons all switch to the success layout. Nothing here
    // sets it back to false, so the dialog stays in that state until it is dismissed.
    var submittedOk   by remember { mutableStateOf(false) }

    // Local alias for the accent colour used by the icon, title line, chips, field border and
    // buttons.
    val accent = FarolAccent
    // Back press and outside taps go through this wrapper, so the dialog cannot close mid-request.
    // The callback would then update state of a dialog that is no longer shown.
    val onDismissSafe: () -> Unit = { if (!isSubmitting) onDismiss() }

    // Only the outside-tap and back path goes through onDismissSafe. The two buttons call
    // onDismiss and rely on enabled and the success state instead.
    AlertDialog(
        onDismissRequest = onDismissSafe,

        // ── ÍCONE em círculo (alerta ou sucesso) ──
        icon = {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(
                        if (submittedOk) FarolSuccess.copy(alpha = 0.16f) else accent.copy(alpha = 0.15f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Decorative only. The title text already states whether the report was sent.
                Icon(
                    imageVector = if (submittedOk) Icons.Default.CheckCircle else Icons.Default.Flag,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (submittedOk) FarolSuccess else accent
                )
            }
        },

        // ── TÍTULO ──
        title = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                // The same Text switches wording with submittedOk, so the heading changes in place
                // without closing the dialog.
                Text(
                    text = if (submittedOk) "Relato Enviado!" else "Reportar Erro no Filme / Sessão",
                    color = FarolTextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // Small 4dp gap between the heading and the movie title line.
                Spacer(Modifier.height(4.dp))
                // The movie title is capped at two lines with an ellipsis, keeping a long title
                // from pushing the form down.
                Text(
                    text = movie.title,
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
            if (submittedOk) {
                // Estado de sucesso — mensagem amigável e curta
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Shown in place of the whole form, so the chips, details field and error line
                    // disappear after a successful send. The wording mentions sessions because
                    // this report covers both the movie and its sessions.
                    Text(
                        text = "Obrigado por avisar! Vamos revisar as sessões e informações deste filme.",
                        color = FarolTextSecondary,
                        fontSize = 13.5.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp
                    )
                }
            } else {
                // Scrolls so the chips, the field (up to four lines) and the error still fit on
                // short screens.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Tags rápidas — grade em 2 colunas
                    Text(
                        text = "O que está incorreto?",
                        color = FarolTextSecondary,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // chunked(2) turns the six tags into three rows of two. With an odd count, the
                    // last row would hold one chip that takes the full width, because of
                    // weight(1f).
                    tags.chunked(2).forEach { rowTags ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // reason is the full text that is stored and sent; shortLabel is only
                            // drawn. isOn is read from the current set while composing, and the
                            // click lambda below uses that captured value. Each toggle writes
                            // selected, which recomposes the row with fresh values.
                            rowTags.forEach { (reason, shortLabel) ->
                                val isOn = reason in selected
                                // weight(1f) gives every chip in a row the same width, whatever
                                // its label length.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(9.dp))
                                        .background(if (isOn) accent.copy(alpha = 0.18f) else FarolSurfaceVariant)
                                        .border(1.dp, if (isOn) accent else FarolLine, RoundedCornerShape(9.dp))
                                        .clickable {
                                            // Toggles the reason in or out. Any edit also clears
                                            // the previous error so a stale failure message does
                                            // not linger.
                                            selected = if (isOn) selected - reason else selected + reason
                                            // The chips have no enabled guard, so they can still
                                            // be toggled during a send. The request already holds
                                            // its own copy from toList, so such changes only
                                            // affect a later attempt.
                                            errorMsg = null
                                        }
                                        .padding(horizontal = 8.dp, vertical = 9.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = shortLabel,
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

                    // Campo livre de detalhes
                    OutlinedTextField(
                        value = details,
                        onValueChange = { details = it; errorMsg = null },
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

                    // A blank message shows nothing, so an empty string from the callback leaves
                    // no empty red line.
                    errorMsg?.takeIf { it.isNotBlank() }?.let {
                        // Shown in the error colour under the field. It vanishes as soon as the
                        // user edits anything, since every input clears errorMsg.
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
            if (submittedOk) {
                // No request is pending in the success state, so the plain onDismiss is used
                // without the guard.
                Button(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Fechar", fontWeight = FontWeight.Bold) }
            } else {
                // Guarded twice. enabled only turns false after recomposition, so the isSubmitting
                // check inside the lambda also stops a second tap that lands before then.
                Button(
                    onClick   = { if (!isSubmitting) {
                        // Set before the call. If the view model ran the callback synchronously
                        // and this line came after, it would overwrite the reset and leave the
                        // button stuck on Enviando.
                        isSubmitting = true
                        // Clears the last failure so the old message does not sit under the form
                        // during the new attempt.
                        errorMsg = null
                        // Blank details are sent empty rather than as whitespace. The errors list
                        // follows the set's iteration order.
                        viewModel.submitMovieErrorReport(
                            movie = movie,
                            errorTypes  = selected.toList(),
                            details = details.takeIf { it.isNotBlank() }.orEmpty()
                        ) { success, msg ->
                            isSubmitting = false
                            // On failure the form stays filled in so the user can retry. A null
                            // message falls back to the generic text.
                            if (success) submittedOk = true
                            else errorMsg = msg ?: "Não foi possível enviar agora. Tente novamente."
                        }
                    }},
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent),
                    enabled = !isSubmitting,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The spinner replaces the label while sending. The button is disabled during
                    // this time, so its content is the only progress feedback.
                    if (isSubmitting) {
                        // A 16dp spinner drawn in FarolBg, like the labels, against the accent
                        // fill of the button.
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = FarolBg, strokeWidth = 2.dp)
                        // Gap between the spinner and the text inside the button's row.
                        Spacer(Modifier.width(8.dp))
                        // Same colour and weight as the idle label, so only the wording and the
                        // spinner change.
                        Text("Enviando…", fontWeight = FontWeight.Bold, color = FarolBg)
                    } else {
                        // Idle label; the button row holds only this text until a send starts.
                        Text("Enviar relato", fontWeight = FontWeight.Bold, color = FarolBg)
                    }
                }
            }
        },

        dismissButton = {
            if (!submittedOk) {
                // Disabled while sending, so Cancel cannot close the dialog mid-request. It is
                // hidden after success, leaving only Fechar.
                TextButton(
                    onClick  = onDismiss,
                    enabled  = !isSubmitting,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Muted colour keeps Cancelar visually below the filled submit button.
                    Text("Cancelar", color = FarolTextSecondary, fontWeight = FontWeight.Medium)
                }
            }
        },

        containerColor = FarolSurface
    )
}
