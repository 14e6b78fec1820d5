/*
 * Builds the lazy list of events from events already grouped by date. Each date group gets an
 * optional sticky header and then one item per event. A load-more footer can follow the last
 * group. Every event row receives the same save, hide and report state holders, so an action in
 * any row writes to shared state. visibleLimit goes only to the footer.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.MainViewModel

internal class EventsLazyListContent(
    private val groupedByDate: Map<String, List<Event>>,
    private val isSingleDay: Boolean,
    private val filteredEvents: List<Event>,
    private val visibleEvents: List<Event>,
    private val adAfterEventIds: Set<String>,
    private val userLocation: State<Pair<Double, Double>?>,
    private val viewModel: MainViewModel,
    private val eventToSave: MutableState<Event?>,
    private val eventToHide: MutableState<Event?>,
    private val eventToReport: MutableState<Event?>,
    private val visibleLimit: MutableIntState
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Groups are emitted in groupedByDate's iteration order, and each header is placed
        // directly before its own events.
        groupedByDate.forEach { (dateHeader, eventsForDate) ->
            // Date headers are only shown when the list spans several days
            if (!isSingleDay) {
                // The key is built from the date text, so each header keeps a stable identity
                // across recompositions.
                scope.stickyHeader(key = "header_$dateHeader") {
                    dateStickyHeader(dateHeader)(this)
                }
            }
            // Keys and content types are derived per index from this group's list, so Compose can
            // track each row as the list changes.
            scope.items(
                count = eventsForDate.size,
                key = EventsItemKey(EventIdSelector as (Any?) -> Any, eventsForDate),
                contentType = EventsItemContentType(DefaultContentType, eventsForDate),
                itemContent = { index -> EventsItemContent(index, eventsForDate, adAfterEventIds, userLocation, viewModel, eventToSave, eventToHide, eventToReport) }
            )
        }
        // The footer appears only when some filtered events are still hidden, for example 45
        // filtered and 20 visible; single-day lists never get one.
        if (!isSingleDay && filteredEvents.size > visibleEvents.size) {
            scope.item(
                key = "load_more_footer",
                contentType = null,
                content = { EventsLoadMoreItem(filteredEvents, visibleEvents, visibleLimit) }
            )
        }
    }
}
