/*
 * Builds the footer button that pages more events into the list. A tap adds 60 to the caller-owned
 * visibleLimit, and the caller decides how that limit trims filteredEvents into visibleEvents.
 * This item only reads the sizes of both lists to build its label.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.theme.FarolAccent

@Composable
internal fun LazyItemScope.EventsLoadMoreItem(
    filteredEvents: List<Event>,
    visibleEvents: List<Event>,
    visibleLimit: MutableIntState,
) {
    // Capped at 60 to match the step in loadMoreAction: with 150 filtered and 40 visible, 110
    // remain and the label offers 60; with 70 filtered and 60 visible, it offers 10.
    val remaining = minOf(60, filteredEvents.size - visibleEvents.size)
    // Keyed on the state holder, so the same click lambda survives recompositions unless a
    // different holder is passed in.
    val onClick = remember(visibleLimit) { loadMoreAction(visibleLimit) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = FarolAccent),
            border = BorderStroke(1.dp, FarolAccent),
        ) {
            // Shows the capped next step alongside the visible and total counts.
            LoadMoreLabel(remaining, visibleEvents, filteredEvents)
        }
    }
}

/**
 * Shows the next events: each tap raises the limit by 60, the step that caps the remaining count
 * in EventsLoadMoreItem.
 */
internal fun loadMoreAction(visibleLimit: MutableIntState): () -> Unit = {
    visibleLimit.intValue += 60
}

/**
 * The load-more button label, for example "Carregar mais 60 eventos (40 de 150)".
 */
@Composable
internal fun LoadMoreLabel(remaining: Int, visibleEvents: List<Event>, filteredEvents: List<Event>) {
    Text(
        text = "Carregar mais $remaining eventos (${visibleEvents.size} de ${filteredEvents.size})",
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
