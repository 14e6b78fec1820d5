/*
 * Holds the Events tab's filtering rules as pure functions over an EventFilterState snapshot.
 * datePresetRange turns a preset into a first and last day, and filterEvents, isSingleDayPreset
 * and sourceFilterItems all build on it. filterEvents applies the remaining checks in one pass,
 * and sourceFilterItems reruns it with the source filter cleared to count what each source would
 * give. The list helpers cut, group and mark the filtered events for display, while eventMapPlaces
 * and buildMapStateJson turn them into map markers. Dates are compared as "yyyy-MM-dd" strings
 * throughout.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.auth.normalizeTitleKey
import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.EventSource
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** How many events the list shows at first; EventsLoadMoreItem adds up to 60 a tap. */
internal const val INITIAL_VISIBLE_EVENTS = 40

/** Every this many cards the list shows an ad banner after the card. */
internal const val EVENTS_AD_INTERVAL = 5

/**
 * The quick date presets, in strip order. "Hoje" is the default (MainViewModel.selectedDatePreset,
 * TodayDatePresetAction); a date picked in the drawer is stored as its "yyyy-MM-dd" string instead.
 */
internal val eventDatePresets = listOf(
    QuickDateStripItem("Hoje", "Hoje"),
    QuickDateStripItem("Amanhã", "Amanhã"),
    QuickDateStripItem("Fim de semana", "Fim de semana"),
    QuickDateStripItem("Todos os dias", "Todos"),
)

/**
 * Checks the shape only, over the whole string; a value of that shape is taken as a picked day
 * without checking that the day exists.
 */
private val ISO_DATE_REGEX = Regex("\\d{4}-\\d{2}-\\d{2}")

/**
 * The filter state of the Events tab, as MainViewModel holds it. todayStr is "yyyy-MM-dd" in the
 * device's time zone.
 */
internal data class EventFilterState(
    val todayStr: String,
    val datePreset: String = "Hoje",
    val category: String? = null,
    val selectedSources: Set<String> = emptySet(),
    val isFreeOnly: Boolean = false,
    val isKidsOnly: Boolean = false,
    val feedMode: String = "all",
    val favoriteCategories: Set<String> = emptySet(),
    val isProximityEnabled: Boolean = false,
    val proximityRadiusKm: Float = 1f,
    val userLocation: Pair<Double, Double>? = null,
    val searchQuery: String = "",
)

/** Today as "yyyy-MM-dd", in the device's time zone; Locale.US keeps the digits ASCII. */
internal fun todayDateString(): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)

/**
 * The first and last day ("yyyy-MM-dd") of a date preset; a null last day means no end. "Fim de
 * semana" is the coming Saturday and Sunday (on a Sunday, that day only); "Todos" is every day from
 * today on; a picked date is that day. An unknown preset counts as "Hoje".
 */
internal fun datePresetRange(preset: String, todayStr: String): Pair<String, String?> {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // todayStr must parse as "yyyy-MM-dd"; otherwise the call throws before any preset is looked
    // at.
    val today = Calendar.getInstance().apply { time = format.parse(todayStr)!! }
    fun plusDays(days: Int): String {
        // Each step clones today, so the two weekend calls both count from today rather than from
        // each other.
        val cal = today.clone() as Calendar
        cal.add(Calendar.DAY_OF_MONTH, days)
        return format.format(cal.time)
    }
    return when {
        preset == "Hoje" -> todayStr to todayStr
        preset == "Amanhã" -> plusDays(1).let { it to it }
        preset == "Fim de semana" -> {
            val dayOfWeek = today.get(Calendar.DAY_OF_WEEK)
            if (dayOfWeek == Calendar.SUNDAY) {
                todayStr to todayStr
            } else {
                // Saturday is 7 in Calendar, so on a Wednesday (4) this is 3, giving Saturday and
                // the Sunday after; on a Saturday it is 0, giving today and tomorrow.
                val toSaturday = Calendar.SATURDAY - dayOfWeek
                plusDays(toSaturday) to plusDays(toSaturday + 1)
            }
        }
        preset == "Todos" -> todayStr to null
        // A picked day earlier than today still yields that day here, but filterEvents then drops
        // every event on it because nothing before today passes.
        ISO_DATE_REGEX.matches(preset) -> preset to preset
        else -> todayStr to todayStr
    }
}

/** True when the preset selects a single day, so the list needs no date headers. */
internal fun isSingleDayPreset(preset: String, todayStr: String): Boolean {
    val (first, last) = datePresetRange(preset, todayStr)
    return first == last
}

/** Great-circle (haversine) distance in kilometres between two points given in degrees. */
fun calculateDistanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val earthRadiusKm = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    // The haversine term: a squared half-chord that lies in [0, 1] up to rounding.
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    // Clamping keeps rounding just above 1 from making sqrt or asin return NaN for near-antipodal
    // points.
    return 2 * earthRadiusKm * asin(sqrt(a.coerceIn(0.0, 1.0)))
}

/**
 * The card's distance badge: metres below 1 km (rounded to 10 m), one decimal below 10 km, whole
 * kilometres beyond. For example 0.345 -> "350 m", 2.34 -> "2,3 km", 12.6 -> "13 km".
 */
fun formatDistanceBadge(km: Double): String = when {
    // Divides by 10 before rounding to get tens of metres: 0.345 km is 345 m, 34.5 rounds to 35,
    // which is shown as "350 m".
    km < 1.0 -> "${((km * 1000) / 10).roundToInt() * 10} m"
    // Locale.US fixes the decimal point so the replace always finds it; %.1f also rounds, so 9.96
    // reads "10,0 km".
    km < 10.0 -> String.format(Locale.US, "%.1f km", km).replace('.', ',')
    else -> "${km.roundToInt()} km"
}

/** Coordinates of (0, 0) are treated as missing, as on the cards. */
private fun Event.coordinates(): Pair<Double, Double>? {
    val lat = lat ?: return null
    val lng = lng ?: return null
    // A (0, 0) point counts as no point, so those events drop out of proximity filtering and off
    // the map.
    return if (lat == 0.0 && lng == 0.0) null else lat to lng
}

/**
 * The Events tab's rule: the events that show for this filter state, in the repository's order.
 * An event shows when it is not hidden, falls within the date preset (never before today), is in
 * the category, comes from a selected source (none selected: all), is free / for children when
 * those filters are on, lies within the radius when proximity is on and a location is known, is
 * bookmarked in feed mode "saved" or in a favourite category in "foryou", and matches the search
 * text the way SearchScreen matches (normalizeTitleKey over title, venue, neighbourhood, category,
 * source name and id, description).
 */
internal fun filterEvents(
    events: List<Event>,
    state: EventFilterState,
    isHidden: (Event) -> Boolean,
    isBookmarked: (Event) -> Boolean,
    sourceNamesMap: Map<String, EventSource> = emptyMap(),
): List<Event> {
    // Everything derived from the state alone is worked out once here, outside the per-event loop.
    val (firstDay, lastDay) = datePresetRange(state.datePreset, state.todayStr)
    val categoryKey = state.category?.let { normalizeTitleKey(it) }
    val favoriteKeys = state.favoriteCategories.map { normalizeTitleKey(it) }.toSet()
    // The location counts only with proximity on; with proximity on but no location yet, the
    // distance check is skipped and nothing is dropped for distance.
    val location = state.userLocation?.takeIf { state.isProximityEnabled }
    val normalizedQuery = normalizeTitleKey(state.searchQuery)
    return events.filter { event ->
        if (isHidden(event)) return@filter false
        // The zero-padded "yyyy-MM-dd" form sorts like the dates it names, so plain string
        // comparison orders days; the todayStr check also bounds presets whose first day is
        // earlier.
        if (event.date < state.todayStr || event.date < firstDay) return@filter false
        if (lastDay != null && event.date > lastDay) return@filter false
        // Both sides go through normalizeTitleKey, so the match follows that function's rules
        // rather than the exact text.
        if (categoryKey != null && normalizeTitleKey(event.category) != categoryKey) return@filter false
        // An event with no sourceId never passes once any source is selected.
        if (state.selectedSources.isNotEmpty() && event.sourceId !in state.selectedSources) return@filter false
        if (state.isFreeOnly && !event.isFree) return@filter false
        if (state.isKidsOnly && !event.isKids) return@filter false
        if (location != null) {
            // Without coordinates an event's distance is unknown, so it is left out.
            val point = event.coordinates() ?: return@filter false
            // The user's position is the first point and the event's the second; with a radius of
            // 1f only events within 1 km remain.
            val km = calculateDistanceKm(location.first, location.second, point.first, point.second)
            if (km > state.proximityRadiusKm) return@filter false
        }
        // Any feed mode other than "saved" and "foryou" applies no feed check, just as "all" does.
        when (state.feedMode) {
            "saved" -> if (!isBookmarked(event)) return@filter false
            "foryou" -> if (normalizeTitleKey(event.category) !in favoriteKeys) return@filter false
        }
        // A query that normalizes to empty text skips the search entirely.
        if (normalizedQuery.isNotEmpty() && !eventMatchesQuery(event, normalizedQuery, sourceNamesMap)) return@filter false
        true
    }
}

/**
 * How many filters are in force, one for each active-filter chip: a date other than "Hoje", the
 * category, each selected source, free only, kids only, a feed other than "all", proximity. The
 * search text is not counted.
 */
internal fun EventFilterState.activeFilterCount(): Int {
    // Each selected source adds one, so two sources plus free only gives 3; proximity counts even
    // while no location is known.
    var count = 0
    if (datePreset != "Hoje") count++
    if (category != null) count++
    count += selectedSources.size
    if (isFreeOnly) count++
    if (isKidsOnly) count++
    if (feedMode != "all") count++
    if (isProximityEnabled) count++
    return count
}

/**
 * The drawer's source list: every source of the events that pass all the other filters, with how
 * many of them it has, most first; a selected source with no such event stays listed with 0.
 */
internal fun sourceFilterItems(
    events: List<Event>,
    state: EventFilterState,
    isHidden: (Event) -> Boolean,
    isBookmarked: (Event) -> Boolean,
    sourceNamesMap: Map<String, EventSource> = emptyMap(),
): List<SourceFilterItem> {
    // Clearing selectedSources makes each count show what the source holds under the other
    // filters, not only for sources already ticked; blank ids are left out.
    val counts = filterEvents(events, state.copy(selectedSources = emptySet()), isHidden, isBookmarked, sourceNamesMap)
        .mapNotNull { it.sourceId?.takeIf { id -> id.isNotBlank() } }
        .groupingBy { it }
        .eachCount()
    // A set union, so a selected source with events appears once, and one with none is added with
    // count 0.
    val ids = counts.keys + state.selectedSources
    // Ties in count are ordered by lower-cased display name, so the order does not depend on
    // letter case.
    return ids
        .map { id -> SourceFilterItem(id, getSourceDisplayName(id, sourceNamesMap), counts[id] ?: 0) }
        .sortedWith(compareByDescending<SourceFilterItem> { it.count }.thenBy { it.name.lowercase() })
}

/** The categories of the loaded events, each once, in alphabetical order. */
internal fun eventCategories(events: List<Event>): List<String> =
    events.mapNotNull { it.category?.trim()?.takeIf { c -> c.isNotEmpty() } }
        .distinctBy { normalizeTitleKey(it) }
        .sortedBy { normalizeTitleKey(it) }

/**
 * The part of the filtered list that is shown: the first [limit] events, or all of them for a
 * single day, which has no load-more footer.
 */
internal fun visibleEventsFor(filteredEvents: List<Event>, limit: Int, isSingleDay: Boolean): List<Event> =
    if (isSingleDay) filteredEvents else filteredEvents.take(limit)

/** Events grouped by date for the sticky headers; dates keep the list's order. */
internal fun groupEventsByDate(events: List<Event>): Map<String, List<Event>> = events.groupBy { it.date }

/** The ids of the cards that get an ad banner after them: every [EVENTS_AD_INTERVAL]th card. */
internal fun adAfterEventIdsFor(visibleEvents: List<Event>): Set<String> =
    visibleEvents.filterIndexed { index, _ -> (index + 1) % EVENTS_AD_INTERVAL == 0 }.map { it.id }.toSet()

/**
 * The map's places: events with coordinates, grouped by their point (5 decimals, about a metre),
 * in list order. The key is what the page sends back in onMarkerClick.
 */
internal fun eventMapPlaces(events: List<Event>): Map<String, List<Event>> =
    events.mapNotNull { event -> event.coordinates()?.let { point -> placeKey(point) to event } }
        .groupBy({ it.first }, { it.second })

/**
 * Locale.US keeps the decimal point, so the comma between latitude and longitude stays
 * unambiguous; events whose coordinates round to the same five decimals share one key.
 */
private fun placeKey(point: Pair<Double, Double>): String =
    String.format(Locale.US, "%.5f,%.5f", point.first, point.second)

/**
 * The JSON the map page reads through MapJsBridge.getMapStateJson: {"places": [{"key", "venue",
 * "lat", "lng", "count"}], "user": {"lat", "lng"} or null}.
 */
internal fun buildMapStateJson(places: Map<String, List<Event>>, userLocation: Pair<Double, Double>?): String {
    // The point comes from the place's first event; the non-null assertion holds only for maps
    // built by eventMapPlaces, which keeps only events with coordinates.
    val placeList = places.map { (key, placeEvents) ->
        val point = placeEvents.first().coordinates()!!
        mapOf(
            "key" to key,
            "venue" to (placeEvents.first().venue ?: ""),
            "lat" to point.first,
            "lng" to point.second,
            "count" to placeEvents.size,
        )
    }
    val user = userLocation?.let { mapOf("lat" to it.first, "lng" to it.second) }
    return Gson().toJson(mapOf("places" to placeList, "user" to user))
}

/** SearchScreen's text match, which the Events tab's search shares: [normalizedQuery] is normalizeTitleKey's form. */
internal fun eventMatchesQuery(event: Event, normalizedQuery: String, sourceNamesMap: Map<String, EventSource>): Boolean {
    // An event without a sourceId contributes an empty source name.
    val sourceName = event.sourceId?.let { id -> getSourceDisplayName(id, sourceNamesMap) } ?: ""
    // Filtra nos atributos do evento: título, local, bairro, categoria,
    // fonte (nome e sourceId) e descrição
    val searchFields = listOf(
        event.title,
        event.venue,
        event.neighborhood,
        event.category,
        sourceName,
        event.sourceId,
        event.description
    )
    // Each field is normalized the same way as the query and matched as a substring, so part of a
    // word is enough.
    return searchFields.any { field ->
        normalizeTitleKey(field).contains(normalizedQuery)
    }
}
