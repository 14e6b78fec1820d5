package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.MainViewModel

@Composable
internal fun LazyItemScope.EventsItemContent(
    index: Int,
    filteredEvents: List<Event>,
    adAfterEventIds: Set<String>,
    userLocation: State<Pair<Double, Double>?>,
    viewModel: MainViewModel,
    eventToSave: MutableState<Event?>,
    eventToHide: MutableState<Event?>,
    eventToReport: MutableState<Event?>,
) {
    // Index must be valid for filteredEvents.
    val event = filteredEvents[index]
    val eventForCard = event
    val eventLocation = userLocation.value
    val eventLat = eventForCard.lat
    val eventLng = eventForCard.lng
    // Distance is recalculated only when the user location or the event coordinates change. It
    // stays null without a user location.
    val distanceBadge = remember(eventLocation, eventLat, eventLng) {
        // Coordinates of (0, 0) are treated as missing
        if (eventLocation != null && eventLat != null && eventLng != null && !(eventLat == 0.0 && eventLng == 0.0)) {
            val km = calculateDistanceKm(eventLocation.first, eventLocation.second, eventLat, eventLng)
            formatDistanceBadge(km)
        } else null
    }
    // Collected here, so that a save or removal redraws the card's bookmark icon.
    val savedEventIds by viewModel.savedEventIds.collectAsState()
    Box(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        SwipeableEventCardItem(
            event = eventForCard,
            distanceBadge = distanceBadge,
            isSaved = remember(savedEventIds, eventForCard) { viewModel.isEventBookmarked(eventForCard) },
            onToggleSave = remember(eventForCard) { saveAction(eventForCard, eventToSave) },
            onOpenSaveDetails = remember { saveDismissAction(eventToSave) },
            onDismiss = remember { hideAction(eventToHide) },
            onReport = remember(eventForCard) { reportAction(eventForCard, eventToReport) },
        )
    }
    // The banner is emitted inside this same list item, directly after the card.
    if (eventForCard.id in adAfterEventIds) EventStripAdBanner()
}
