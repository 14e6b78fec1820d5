/*
 * Unit checks of the Events tab's filter functions, fed with Event objects built by ev. Each test
 * passes a small list and an EventFilterState through filterEvents via ids and compares the
 * surviving ids in order, so list order is part of every expectation. The later checks cover the
 * chip count, per-source counts, distance maths, badge text, and how loadMoreAction grows the
 * limit that visibleEventsFor reads.
 */
package com.cydezo.app

import androidx.compose.runtime.mutableIntStateOf
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.screens.EventFilterState
import com.cydezo.app.ui.screens.SourceFilterItem
import com.cydezo.app.ui.screens.activeFilterCount
import com.cydezo.app.ui.screens.calculateDistanceKm
import com.cydezo.app.ui.screens.filterEvents
import com.cydezo.app.ui.screens.formatDistanceBadge
import com.cydezo.app.ui.screens.groupEventsByDate
import com.cydezo.app.ui.screens.isSingleDayPreset
import com.cydezo.app.ui.screens.loadMoreAction
import com.cydezo.app.ui.screens.sourceFilterItems
import com.cydezo.app.ui.screens.visibleEventsFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Events tab's rule (ui/screens/EventFilters.kt), called with events built here. */
class EventFiltersTest {
    /**
     * The fixed reference day, so Amanhã is the 12th and Fim de semana is Saturday 14 and Sunday
     * 15.
     */
    private val today = "2026-03-11" // a Wednesday

    /**
     * Defaults pass every filter on today: category Música, source sesc, not free, not for kids
     * and no location, so each test overrides only the field it exercises.
     */
    private fun ev(
        id: String, date: String = today, cat: String = "Música", src: String? = "sesc", free: Boolean = false,
        kids: Boolean = false, lat: Double? = null, lng: Double? = null, title: String = "Show $id",
    ) = Event(id = id, title = title, category = cat, date = date, venue = "Sesc", lat = lat, lng = lng, sourceId = src, isFree = free, isKids = kids)

    /**
     * Nothing is hidden or saved unless a predicate is passed; only ids are kept so expectations
     * stay short.
     */
    private fun ids(events: List<Event>, state: EventFilterState, hidden: (Event) -> Boolean = { false }, saved: (Event) -> Boolean = { false }) =
        filterEvents(events, state, hidden, saved).map { it.id }

    @Test
    fun datePresetsSelectTheirDaysNeverBeforeTodayAndGroupByDate() {
        val evs = listOf(ev("past", "2026-03-10"), ev("t"), ev("tm", "2026-03-12"), ev("sat", "2026-03-14"), ev("sun", "2026-03-15"), ev("mon", "2026-03-16"))
        // With no preset given, only today's event passes: the 10th is past and later days are
        // outside it.
        assertEquals(listOf("t"), ids(evs, EventFilterState(today)))
        assertEquals(listOf("tm"), ids(evs, EventFilterState(today, datePreset = "Amanhã")))
        assertEquals(listOf("sat", "sun"), ids(evs, EventFilterState(today, datePreset = "Fim de semana")))
        // From Sunday the weekend is only that Sunday, as Saturday lies before the reference day.
        assertEquals(listOf("sun"), ids(evs, EventFilterState("2026-03-15", datePreset = "Fim de semana")))
        assertEquals(listOf("t", "tm", "sat", "sun", "mon"), ids(evs, EventFilterState(today, datePreset = "Todos")))
        assertEquals(listOf("mon"), ids(evs, EventFilterState(today, datePreset = "2026-03-16")))
        // A past date as the preset selects nothing, not even that day's own event.
        assertEquals(emptyList<String>(), ids(evs, EventFilterState(today, datePreset = "2026-03-10")))
        // Headers only when the selection spans several days; groups keep the list's order.
        assertTrue(isSingleDayPreset("Hoje", today) && isSingleDayPreset("2026-03-16", today))
        assertFalse(isSingleDayPreset("Fim de semana", today) || isSingleDayPreset("Todos", today))
        // a and c share today and keep their relative order in the group, so groups follow the
        // input list.
        val grouped = groupEventsByDate(listOf(ev("a"), ev("b", "2026-03-12"), ev("c")))
        assertEquals(mapOf(today to listOf("a", "c"), "2026-03-12" to listOf("b")), grouped.mapValues { (_, v) -> v.map { it.id } })
    }

    @Test
    fun eachFilterAndFeedNarrowsTheList() {
        // a and d sit at latitude -23.60, about 5.5 km south of c at -23.55; b has no location and
        // source masp.
        val evs = listOf(
            ev("a", cat = "Teatro & Dança", free = true, lat = -23.60, lng = -46.63), ev("b", kids = true, src = "masp"),
            ev("c", lat = -23.55, lng = -46.63), ev("d", lat = -23.60, lng = -46.63, title = "Café Noturno"),
        )
        assertEquals(listOf("a"), ids(evs, EventFilterState(today, category = "Teatro & Dança")))
        assertEquals(listOf("a"), ids(evs, EventFilterState(today, isFreeOnly = true)))
        assertEquals(listOf("b"), ids(evs, EventFilterState(today, isKidsOnly = true)))
        assertEquals(listOf("b"), ids(evs, EventFilterState(today, selectedSources = setOf("masp"))))
        // Within 1 km of the user; without a known location proximity leaves the list as it is.
        val near = EventFilterState(today, isProximityEnabled = true, proximityRadiusKm = 1f, userLocation = -23.551 to -46.631)
        // Worked: from (-23.551, -46.631) c is about 0.1 km off on each axis, roughly 0.15 km in
        // all, while a and d are about 5.4 km away; b has no coordinates, so only c stays.
        assertEquals(listOf("c"), ids(evs, near))
        assertEquals(listOf("a", "b", "c", "d"), ids(evs, near.copy(userLocation = null)))
        // The query matches Café Noturno regardless of case and of the accent on é.
        assertEquals(listOf("d"), ids(evs, EventFilterState(today, searchQuery = "CAFE noturno")))
        assertEquals(listOf("b"), ids(evs, EventFilterState(today, feedMode = "saved"), saved = { it.id == "b" }))
        // Favourite categories match without case or cedilla, so teatro & danca selects the Teatro
        // & Dança event.
        assertEquals(listOf("a"), ids(evs, EventFilterState(today, feedMode = "foryou", favoriteCategories = setOf("teatro & danca"))))
        assertEquals(listOf("b", "c", "d"), ids(evs, EventFilterState(today), hidden = { it.id == "a" }))
        // One count per chip; sources counted over the other filters, a selected empty one kept at 0.
        assertEquals(4, EventFilterState(today, datePreset = "Todos", isFreeOnly = true, selectedSources = setOf("x", "y")).activeFilterCount())
        // Worked: within 3 km of (-23.6, -46.63) only a and d remain, both sesc, hence 2; c is 5.5
        // km off and b has no location, so masp disappears. The selected x has no events and is
        // still listed at 0; the source selection itself is not applied, or sesc would count 0.
        assertEquals(
            listOf(SourceFilterItem("sesc", "sesc", 2), SourceFilterItem("x", "x", 0)),
            sourceFilterItems(evs, EventFilterState(today, isProximityEnabled = true, proximityRadiusKm = 3f, userLocation = -23.6 to -46.63, selectedSources = setOf("x")), { false }, { false }),
        )
    }

    @Test
    fun distanceAndLoadMoreCounts() {
        // The great-circle distance from São Paulo to Rio de Janeiro is about 357 km; the range
        // tolerates the Earth radius chosen.
        val saoPauloToRio = calculateDistanceKm(-23.5505, -46.6333, -22.9068, -43.1729)
        assertTrue("$saoPauloToRio", saoPauloToRio in 355.0..362.0)
        // As these cases fix it: metres rounded to tens below 1 km (345 gives 350), one decimal
        // with a comma (2.34 gives 2,3), and 12.6 rounded to a whole 13 km.
        assertEquals(listOf("350 m", "2,3 km", "13 km"), listOf(0.345, 2.34, 12.6).map { formatDistanceBadge(it) })
        // 40 at first, 60 more a tap, never past the end; a single day shows all at once.
        val evs = (1..150).map { ev("e$it") }
        // Worked: the limit starts at 40 and each loadMoreAction adds 60; after 100 the second tap
        // asks for more than the 150 events, so the shown count stops at 150.
        val limit = mutableIntStateOf(40)
        val shown = mutableListOf(visibleEventsFor(evs, limit.intValue, false).size)
        repeat(2) { loadMoreAction(limit)(); shown += visibleEventsFor(evs, limit.intValue, false).size }
        assertEquals(listOf(40, 100, 150), shown)
        // With the single-day flag true the limit of 40 is ignored and all 150 events are shown.
        assertEquals(150, visibleEventsFor(evs, 40, true).size)
    }
}
