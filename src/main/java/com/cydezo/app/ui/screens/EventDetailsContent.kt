/*
 * Renders an event's expanded detail block: a divider, then an optional description and address,
 * then a time line, then a row of action buttons. The share, report and hide buttons only forward
 * to callbacks the caller supplies, so their effects live outside this class. The site button
 * builds an OpenEventUrlClick from the event and the stored Context, which handles logging and
 * navigation. As a composable function of AnimatedVisibilityScope, an instance can be passed
 * directly as content to an animated-visibility container.
 */
package com.cydezo.app.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * The two time strings are taken already formatted. A null start shows a placeholder, and a null
 * end drops the range suffix.
 */
internal class EventDetailsContent(
    private val event: Event,
    private val cleanStartTime: String?,
    private val cleanEndTime: String?,
    private val shareEvent: () -> Unit,
    private val onReportError: () -> Unit,
    private val onHideEvent: () -> Unit,
    private val context: Context
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(thickness = 1.dp, color = FarolLine)
            Spacer(modifier = Modifier.height(8.dp))

            // The spacer sits inside the check, so a missing or blank description leaves no empty
            // gap before the address.
            if (!event.description.isNullOrBlank()) {
                Text(
                    text = event.description,
                    color = FarolTextSecondary,
                    fontSize = 12.5.sp,
                    lineHeight = 17.5.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Same pattern as the description: the address line and its 4 dp spacer appear
            // together or not at all.
            if (!event.address.isNullOrBlank()) {
                Text(
                    text = "📍 Endereço: ${event.address}",
                    color = FarolTextMuted,
                    fontSize = 11.5.sp
                )
                Spacer(modifier = Modifier.height(4.dp))
            }

            // The time line is always shown. Start "19:00" and end "22:00" give "Horário: 19:00 às
            // 22:00". A null start with end "22:00" gives "Horário: A confirmar às 22:00". Both
            // null give just "Horário: A confirmar".
            val timeDisplay = "Horário: ${cleanStartTime ?: "A confirmar"}${if (cleanEndTime != null) " às $cleanEndTime" else ""}"
            Text(
                text = timeDisplay,
                color = FarolTextMuted,
                fontSize = 11.5.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            // SpaceBetween keeps the action group at the start and pushes the site button to the
            // far edge. Without a URL the group simply stays left-aligned.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The three outlined buttons share shape, border colour and padding. Only the
                    // content colour differs: primary text for share, accent for report, muted for
                    // hide.
                    OutlinedButton(
                        onClick = shareEvent,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = FarolTextPrimary
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine)),
                        contentPadding = PaddingValues(horizontal = 9.dp, vertical = 5.dp)
                    ) {
                        Text("📤 Compartilhar", fontSize = 10.sp)
                    }

                    OutlinedButton(
                        onClick = onReportError,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = FarolAccent
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine)),
                        contentPadding = PaddingValues(horizontal = 9.dp, vertical = 5.dp)
                    ) {
                        Text("⚠️ Errei o Link", fontSize = 10.sp)
                    }

                    OutlinedButton(
                        onClick = onHideEvent,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = FarolTextMuted
                        ),
                        border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(FarolLine)),
                        contentPadding = PaddingValues(horizontal = 9.dp, vertical = 5.dp)
                    ) {
                        Text("❌ Evento Errado", fontSize = 10.sp)
                    }
                }

                // The site button appears only for a non-null, non-blank URL, so the click handler
                // built here always has text to parse.
                if (!event.url.isNullOrBlank()) {
                    // The handler instance is itself a () -> Unit, so it is passed as onClick
                    // without wrapping it in a lambda.
                    Button(
                        onClick = OpenEventUrlClick(event, context),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = FarolAccent
                        ),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text("Ver no site", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
