/*
 * Draws an event card that can be swiped either way and expands when tapped.
 * SwipeableEventCardItem wraps the private EventCard in a SwipeToDismissBox. The box's state picks
 * the background colour and icon while the swipe is under way. When a swipe finishes, it calls a
 * callback and then resets the state. EventCard keeps its own expanded flag, cleans the start and
 * end times once, and shares them with both the visible row and the share action. The expanded
 * details and the bookmark icon come from helper functions that return the content to draw.
 */
package com.cydezo.app.ui.screens

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary
import com.cydezo.app.ui.theme.getCategoryColor
import kotlinx.coroutines.launch

/**
 * One event card of the Events list and of the search results. A tap opens the details; a swipe
 * from start to end asks to save the event (onOpenSaveDetails), a swipe from end to start asks to
 * hide it (onHide). Both swipes only hand the event to the caller, which shows its dialog, and
 * the card springs back into place.
 */
@Composable
fun SwipeableEventCardItem(
    event: Event,
    distanceBadge: String?,
    isSaved: Boolean,
    onToggleSave: () -> Unit,
    onOpenSaveDetails: (Event) -> Unit,
    onHide: (Event) -> Unit,
    onReport: () -> Unit,
) {
    // A coroutine scope is needed because reset() is a suspend function and onDismiss is a plain
    // callback.
    val scope = rememberCoroutineScope()
    // A default swipe state. Its dismissDirection is read on every frame of a drag to draw the
    // background.
    val dismissState = rememberSwipeToDismissBoxState()

    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            // The colour and the icon follow the direction of the swipe in progress.
            val direction = dismissState.dismissDirection
            val isSaveSwipe = direction == SwipeToDismissBoxValue.StartToEnd
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        when (direction) {
                            // The when has no else, so it must list every value of the direction
                            // type. A swipe toward the end gets a pale accent tint, and a swipe
                            // toward the start gets a pale muted tint.
                            SwipeToDismissBoxValue.StartToEnd -> FarolAccent.copy(alpha = 0.18f)
                            SwipeToDismissBoxValue.EndToStart -> FarolTextMuted.copy(alpha = 0.18f)
                            // At rest the background is the same surface colour as the card, so
                            // nothing shows behind it.
                            SwipeToDismissBoxValue.Settled -> FarolSurface
                        }
                    )
                    .padding(horizontal = 18.dp),
                contentAlignment = if (isSaveSwipe) Alignment.CenterStart else Alignment.CenterEnd
            ) {
                // When settled, no icon is drawn, so the CenterEnd alignment chosen for the
                // non-save case has no visible effect then.
                if (direction != SwipeToDismissBoxValue.Settled) {
                    Icon(
                        imageVector = if (isSaveSwipe) Icons.Default.Bookmark else Icons.Default.VisibilityOff,
                        contentDescription = if (isSaveSwipe) "Salvar na Minha Agenda" else "Ocultar evento",
                        tint = if (isSaveSwipe) FarolAccent else FarolTextMuted
                    )
                }
            }
        },
        onDismiss = { direction ->
            when (direction) {
                // A full swipe from start to end only reports the event. The save dialog is the
                // caller's to show.
                SwipeToDismissBoxValue.StartToEnd -> onOpenSaveDetails(event)
                SwipeToDismissBoxValue.EndToStart -> onHide(event)
                // Even this no-op case falls through to the reset below.
                SwipeToDismissBoxValue.Settled -> Unit
            }
            // The card stays in the list: what happens to the event is decided in the dialog.
            scope.launch { dismissState.reset() }
        }
    ) {
        // The card's own hide action gets a lambda that calls onHide(event). A hide started from
        // the expanded details therefore reaches the same handler as a swipe toward the start.
        EventCard(
            event = event,
            distanceBadge = distanceBadge,
            isSaved = isSaved,
            onToggleSave = onToggleSave,
            onHide = { onHide(event) },
            onReport = onReport
        )
    }
}

/**
 * Draws the card itself: a category strip, a label, the title, the venue, the date with the start
 * time and an optional distance badge, plus a bookmark button. Tapping the card shows or hides the
 * details below.
 */
@Composable
private fun EventCard(
    event: Event,
    distanceBadge: String?,
    isSaved: Boolean,
    onToggleSave: () -> Unit,
    onHide: () -> Unit,
    onReport: () -> Unit,
) {
    // Keyed by event.id, so the expanded flag survives recreation. If a different event is shown
    // in this slot, the key changes and the card starts collapsed again.
    var expanded by rememberSaveable(event.id) { mutableStateOf(false) }
    // Read here so the share lambda can start the chooser activity.
    val context = LocalContext.current
    val categoryColor = getCategoryColor(event.category)

    // Blank times and times that say "a confirmar" count as missing, as in the repository's sort.
    val cleanStartTime = event.startTime?.takeIf { it.isNotBlank() && !it.uppercase().contains("CONFIRMAR") }
    // For example, "20:00" is kept, while "   " and "A Confirmar" both become null, since the
    // check uppercases first. A null start time is shown as "A confirmar" in the card and in the
    // shared text.
    val cleanEndTime = event.endTime?.takeIf { it.isNotBlank() && !it.uppercase().contains("CONFIRMAR") }
    // Remembered per date, so the header is formatted again only when the event's date changes,
    // not on every expand or collapse.
    val dayLabel = remember(event.date) { formatDateHeaderClean(event.date) }

    // The analytics event is logged before the intent is built, so it is recorded even if no app
    // takes the share.
    val shareEvent: () -> Unit = {
        Analytics.log("event_action", Analytics.eventParams(event) + ("action" to "share"))
        val text = buildString {
            // With title "Show", venue "Sesc", no start time and no url, the text is three lines:
            // "Show", "📍 Sesc" and "📅 <dayLabel> · A confirmar". Blank venues and urls are left
            // out entirely.
            append(event.title)
            if (!event.venue.isNullOrBlank()) append("\n📍 ${event.venue}")
            append("\n📅 $dayLabel · ${cleanStartTime ?: "A confirmar"}")
            if (!event.url.isNullOrBlank()) append("\n🔗 ${event.url}")
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            // A plain text type lets any app that accepts text appear in the chooser.
            type = "text/plain"
            // The title also goes as the subject, for targets such as email that use one.
            putExtra(Intent.EXTRA_SUBJECT, event.title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(send, "Compartilhar evento"))
    }

    // The whole card is clickable and flips expanded. When expanded, the border takes the category
    // colour at half alpha instead of the neutral line colour.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expanded = !expanded },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = FarolSurface),
        border = CardDefaults.outlinedCardBorder().copy(
            brush = SolidColor(if (expanded) categoryColor.copy(alpha = 0.5f) else FarolLine)
        )
    ) {
        // The category colour runs as a strip down the card's start edge, whatever its height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind { drawRect(categoryColor, size = Size(4.dp.toPx(), size.height)) }
                .padding(start = 14.dp, end = 10.dp, top = 10.dp, bottom = 10.dp)
        ) {
            // Top alignment keeps the bookmark button level with the first line of text, even when
            // the expanded title grows to many lines.
            Row(verticalAlignment = Alignment.Top) {
                // Weight 1 gives the text column all the width left over after the fixed 36.dp
                // bookmark button.
                Column(modifier = Modifier.weight(1f)) {
                    // With a blank category, both the label and the spacer below it are skipped,
                    // so the title moves up to the top edge.
                    if (event.category.isNotBlank()) {
                        Text(
                            text = event.category.uppercase(),
                            color = categoryColor,
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.6.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                    }
                    // Collapsed, the title stops at two lines. Expanded, it has no line limit.
                    Text(
                        text = event.title,
                        color = FarolTextPrimary,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 19.sp,
                        maxLines = if (expanded) Int.MAX_VALUE else 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The spacer is inside the check, so a missing venue leaves no gap.
                    if (!event.venue.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = "📍 ${event.venue}",
                            color = FarolTextSecondary,
                            fontSize = 12.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The same date and time string as the shared text, so both show "A
                        // confirmar" for the same events.
                        Text(
                            text = "📅 $dayLabel · ${cleanStartTime ?: "A confirmar"}",
                            color = FarolTextMuted,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // Shown only when the caller could work out a distance.
                        if (distanceBadge != null) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(FarolAccent.copy(alpha = 0.15f))
                                    .padding(horizontal = 5.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = distanceBadge,
                                    color = FarolAccent,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                // This button calls onToggleSave directly, with no dialog, unlike the start-to-end
                // swipe, which goes through onOpenSaveDetails.
                IconButton(
                    onClick = onToggleSave,
                    modifier = Modifier.size(36.dp)
                ) {
                    // BookmarkIconContent returns the icon content, which is invoked here right
                    // away.
                    BookmarkIconContent(isSaved)()
                }
            }

            // The details exist only while expanded. The cleaned end time is used nowhere else in
            // the card.
            AnimatedVisibility(visible = expanded) {
                // EventDetailsContent returns a function that is called with this
                // AnimatedVisibility scope. It gets the cleaned times, the share action, the
                // report and hide callbacks, and the context.
                EventDetailsContent(event, cleanStartTime, cleanEndTime, shareEvent, onReport, onHide, context)(this)
            }
        }
    }
}
