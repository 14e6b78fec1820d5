/*
 * Builds the lazy-list item lambda for one event row in search results, showing the event at the
 * given index as a swipeable card padded 12 by 4 dp. The card gets a distance badge from the
 * user's location and a saved flag that is recomputed when the collected saved ids or the event
 * change. Its callbacks act on nothing directly: they only write an event into eventToSave,
 * eventToHide or eventToReport.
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

/**
 * The lambda indexes items directly, so an index outside items throws, and the item count given to
 * the list must match items.
 */
internal fun searchEventItem(
    items: List<Event>,
    userLocation: State<Pair<Double, Double>?>,
    viewModel: MainViewModel,
    eventToSave: MutableState<Event?>,
    eventToHide: MutableState<Event?>,
    eventToReport: MutableState<Event?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val ev = items[index]

    // ─── Distância ──────────────────────────────────────────────────────────
    val loc = userLocation.value
    val evLat = ev.lat
    val evLng = ev.lng
    val distanceText = remember(loc, evLat, evLng) {
        // Recomputed only when the user location or the event's coordinates change.
        // Missing location, null coordinates or exactly (0.0, 0.0) give no distance badge.
        if (loc != null && evLat != null && evLng != null && (evLat != 0.0 || evLng != 0.0)) {
            formatDistanceBadge(calculateDistanceKm(loc.first, loc.second, evLat, evLng))
        } else null
    }

    // Collected here, so that a save or removal redraws the card's bookmark icon.
    val savedEventIds by viewModel.savedEventIds.collectAsState()
    Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        // onToggleSave and onReport always use this row's event, while onOpenSaveDetails and
        // onHide store whatever event the card passes back.
        SwipeableEventCardItem(
            event = ev,
            distanceBadge = distanceText,
            isSaved = remember(savedEventIds, ev) { viewModel.isEventBookmarked(ev) },
            onToggleSave = { eventToSave.value = ev },
            onOpenSaveDetails = { eventToSave.value = it },
            onHide = { eventToHide.value = it },
            onReport = { eventToReport.value = ev }
        )
    }
}
