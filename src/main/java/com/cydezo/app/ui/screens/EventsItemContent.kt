/*
 * Renders one row of the events list: the event at the given index as a swipeable card, padded
 * inside a Box, followed by a strip ad banner when the event's id is in adAfterEventIds. A
 * distance badge comes from the user's location and the event's coordinates, and the saved flag is
 * recomputed from the view model's saved-ID flow. The save, hide and report callbacks are built
 * from the MutableState holders passed in by the caller.
 */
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
    events: List<Event>,
    adAfterEventIds: Set<String>,
    userLocationState: State<Pair<Double, Double>?>,
    viewModel: MainViewModel,
    eventToSave: MutableState<Event?>,
    eventToHide: MutableState<Event?>,
    eventToReport: MutableState<Event?>,
) {
    // Index must be valid for events.
    val event = events[index]
    // Reading the state's value during composition makes this item recompose whenever the user
    // location changes.
    val userLocation = userLocationState.value
    val eventLat = event.lat
    val eventLng = event.lng
    // Keyed on the location and both coordinates, so the distance is recomputed only when one of
    // them changes; null means no badge is shown.
    val distanceBadge = remember(userLocation, eventLat, eventLng) {
        // Coordinates of (0, 0) are treated as missing
        if (userLocation != null && eventLat != null && eventLng != null && !(eventLat == 0.0 && eventLng == 0.0)) {
            val km = calculateDistanceKm(userLocation.first, userLocation.second, eventLat, eventLng)
            formatDistanceBadge(km)
        } else null
    }
    // Collected here, so that a save or removal redraws the card's bookmark icon.
    val savedEventIds by viewModel.savedEventIds.collectAsState()
    Box(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        SwipeableEventCardItem(
            event = event,
            distanceBadge = distanceBadge,
            isSaved = remember(savedEventIds, event) { viewModel.isEventBookmarked(event) },
            onToggleSave = remember(event) { saveAction(event, eventToSave) },
            onOpenSaveDetails = remember { saveSwipeAction(eventToSave) },
            onHide = remember { hideAction(eventToHide) },
            onReport = remember(event) { reportAction(event, eventToReport) },
        )
    }
    // The ad is part of this same lazy item, so it scrolls together with the card it follows.
    if (event.id in adAfterEventIds) EventStripAdBanner()
}
