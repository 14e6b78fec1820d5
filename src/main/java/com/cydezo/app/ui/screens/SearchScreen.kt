/*
 * Renders a global search screen that matches one query against upcoming events and against the
 * movies and theaters that have sessions on the active cinema date. The query and the
 * events-or-cinema scope live in view-model flows: the text field, clear button and suggestion
 * chips write to them, and the screen reads them back as state. Each result list is a keyed
 * remember block that is recomputed from those flows. Events are grouped by date under sticky
 * headers, while movies and theaters go into a second list with section headers. Row actions set
 * local nullable state holders, and a dialog is drawn for each one that is non-null.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydezo.app.data.auth.normalizeTitleKey
import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * SearchScreen global do Farol Cultural
 * Busca em eventos (título, local, bairro, categoria, fonte e descrição)
 * e em filmes e cinemas com sessões na data de cinema selecionada.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SearchScreen(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Each view-model flow is collected as Compose state, so any emission recomposes the screen
    // and reruns the remember blocks that use it as a key.
    val query by viewModel.globalSearchQuery.collectAsState()
    val searchScope by viewModel.globalSearchScope.collectAsState()
    val allEvents by viewModel.events.collectAsState()
    val sources by viewModel.sources.collectAsState()
    // The State object is kept next to its delegated value because the cinema rows take the State
    // itself rather than a snapshot of the data.
    val cinemaDataState = viewModel.cinemaData.collectAsState()
    val cinemaData by cinemaDataState
    val selectedCinemaDate by viewModel.selectedCinemaDate.collectAsState()
    val savedEventIds by viewModel.savedEventIds.collectAsState()
    val hiddenEventIds by viewModel.hiddenEventIds.collectAsState()
    // Kept as a State rather than delegated, so the event rows receive the holder and not the
    // current location.
    val userLocation = viewModel.userLocation.collectAsState()
    // Each dialog target has a State holder and a delegated var. The holders go to the row
    // builders so a row can open a dialog, and the vars let the dialog callbacks clear them to
    // null.
    val eventToSaveState = remember { mutableStateOf<Event?>(null) }
    var eventToSave by eventToSaveState
    val eventToHideState = remember { mutableStateOf<Event?>(null) }
    var eventToHide by eventToHideState
    val eventToReportState = remember { mutableStateOf<Event?>(null) }
    var eventToReport by eventToReportState
    val movieToReportState = remember { mutableStateOf<Movie?>(null) }
    var movieToReport by movieToReportState

    // Computed once, the first time this screen enters composition, with no remember keys. It
    // keeps the same value for as long as the screen stays composed.
    val todayStr = remember {
        val cal = Calendar.getInstance()
        // A zero-padded year-month-day string sorts in calendar order as plain text. The event
        // filter therefore compares dates with >=, which holds only if event.date uses the same
        // pattern.
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }

    // Source lookup keyed by trimmed, lowercased id, so ids that differ only in case or
    // surrounding spaces end up under one key. If two sources share a key, associateBy keeps the
    // last one.
    val sourceNamesMap = remember(sources) {
        sources.associateBy { it.id.trim().lowercase() }
    }

    // All matching uses this normalized form, while the text field and the "not found" messages
    // show the raw query. When normalization returns an empty string, every list stays empty and
    // the suggestion panel is shown.
    val normalizedQuery = remember(query) { normalizeTitleKey(query) }

    // The hidden and saved id sets are keys so the list is recomputed when they change. The filter
    // itself asks viewModel.isEventHidden and never reads those sets directly.
    val filteredEvents = remember(allEvents, normalizedQuery, hiddenEventIds, savedEventIds, sourceNamesMap) {
        if (normalizedQuery.isEmpty()) {
            emptyList<Event>()
        } else {
            // Past events and hidden events are dropped before the text match, and the cap is
            // applied last. The event tab's count in parentheses can therefore never go above 120,
            // even when more events match.
            allEvents
                .filter { event ->
                    event.date >= todayStr && !viewModel.isEventHidden(event)
                }
                .filter { event -> eventMatchesQuery(event, normalizedQuery, sourceNamesMap) }
                .take(120) // No máximo 120 resultados
        }
    }

    // An explicit selection wins. With no selection, the first date in the cinema data is used,
    // and with no dates at all the value is null.
    val activeCinemaDate = selectedCinemaDate ?: cinemaData?.dates?.firstOrNull()
    // The lookup uses activeCinemaDate, which is derived entirely from the two keys, so the keys
    // are enough to keep it current. An unknown or null date gives an empty session list, and then
    // no movie or theater can match.
    val cinemaSessionsForDate = remember(cinemaData, selectedCinemaDate) {
        cinemaData?.sessions?.get(activeCinemaDate) ?: emptyList<Session>()
    }
    // A movie is a candidate only if at least one session on the active date points to its map
    // key. It then matches on title, original title or any genre, and the results are sorted by
    // title.
    val filteredMovies = remember(cinemaData, cinemaSessionsForDate, normalizedQuery) {
        if (normalizedQuery.isEmpty()) {
            emptyList<Movie>()
        } else {
            // The set means a movie with many sessions on that date is still counted once.
            val movieIdsForDate = cinemaSessionsForDate.map { it.movieId }.toSet()
            // When a movie's own id is null or blank, the map key is copied into it. The list keys
            // are built as "movie_${id}", and two blank ids would otherwise give the same key,
            // which a LazyColumn does not accept.
            cinemaData?.movies.orEmpty().entries
                .filter { (movieId, _) -> movieId in movieIdsForDate }
                .map { (movieId, movie) -> if (movie.id.isNullOrBlank()) movie.copy(id = movieId) else movie }
                .filter { movie ->
                    normalizeTitleKey(movie.title).contains(normalizedQuery) ||
                        normalizeTitleKey(movie.originalTitle).contains(normalizedQuery) ||
                        movie.genres.any { genre -> normalizeTitleKey(genre).contains(normalizedQuery) }
                }
                .sortedBy { it.title }
        }
    }
    // This mirrors the movie filter, using theater ids from the same sessions and matching on
    // name, neighborhood or address. The map key is copied into a blank id for the same
    // key-uniqueness reason.
    val filteredTheaters = remember(cinemaData, cinemaSessionsForDate, normalizedQuery) {
        if (normalizedQuery.isEmpty()) {
            emptyList<Theater>()
        } else {
            // A theater with several sessions on the active date appears only once, because the
            // ids go into a set.
            val theaterIdsForDate = cinemaSessionsForDate.map { it.theaterId }.toSet()
            // The sort puts isCultural theaters first, since compareByDescending on a Boolean
            // places true before false, and then orders by name. For example, a cultural "Z" comes
            // before a non-cultural "A".
            cinemaData?.theaters.orEmpty().entries
                .filter { (theaterId, _) -> theaterId in theaterIdsForDate }
                .map { (theaterId, theater) -> if (theater.id.isNullOrBlank()) theater.copy(id = theaterId) else theater }
                .filter { theater ->
                    normalizeTitleKey(theater.name).contains(normalizedQuery) ||
                        normalizeTitleKey(theater.neighborhood).contains(normalizedQuery) ||
                        normalizeTitleKey(theater.address).contains(normalizedQuery)
                }
                .sortedWith(
                    compareByDescending<Theater> { it.isCultural }
                        .thenBy { it.name }
                )
        }
    }

    // There are eleven suggestion terms, and the empty-state panel splits them into a row of the
    // first six and a row of the remaining five.
    val searchFilterTerms = remember {
        listOf(
            "Sesc", "MASP", "Pinacoteca", "CCSP", "Itaú Cultural",
            "Show", "Teatro", "Exposição", "Infantil", "Samba", "Jazz"
        )
    }

    // Eventos agrupados por data para os sticky headers
    val groupedEvents = remember(filteredEvents) {
        // groupBy keeps each date in the order it first appears in filteredEvents, which is the
        // order of the view model's event list and is not sorted here. Each date key occurs once,
        // so the sticky-header keys are unique.
        filteredEvents.groupBy { it.date }
    }
    // Only the exact string "eventos" selects the event tab. Any other scope value, including an
    // unexpected one, shows the cinema results.
    val isEventsTab = searchScope == "eventos"
    // This sum is only the label count. It includes no session counts and no ad rows.
    val cinemaResultsCount = filteredMovies.size + filteredTheaters.size

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(FarolBg)
    ) {
        // ─── Barra de busca superior fixa ───
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // The field writes each change straight into the view-model flow. The collected query
            // then flows back in as value, so the flow is the single source of the text.
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.globalSearchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Pesquisar por artistas, locais, bairros...", color = FarolTextMuted, fontSize = 14.sp) },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Buscar",
                        tint = FarolAccent,
                        modifier = Modifier.size(22.dp)
                    )
                },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // Clearing the flow makes the normalized query empty, so the content area
                        // switches back to the suggestion panel.
                        IconButton(onClick = { viewModel.globalSearchQuery.value = "" }) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Limpar busca",
                                tint = FarolTextSecondary,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = FarolTextPrimary,
                    unfocusedTextColor = FarolTextPrimary,
                    focusedContainerColor = FarolSurface,
                    unfocusedContainerColor = FarolSurface,
                    focusedBorderColor = FarolAccent,
                    unfocusedBorderColor = FarolLine
                )
            )
        }

        // The two scope buttons write the same flow that isEventsTab reads, so exactly one of them
        // is highlighted at a time.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Button(
                onClick = { viewModel.globalSearchScope.value = "eventos" },
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isEventsTab) FarolAccent else FarolSurface,
                    contentColor = if (isEventsTab) FarolBg else FarolTextSecondary
                ),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The count appears only while there is a normalized query, which avoids showing
                // "(0)" before the user has typed anything.
                Text(
                    text = "🎭 Eventos" + if (normalizedQuery.isNotEmpty()) " (${filteredEvents.size})" else "",
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp
                )
            }
            Button(
                onClick = { viewModel.globalSearchScope.value = "cinema" },
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (!isEventsTab) FarolAccent else FarolSurface,
                    contentColor = if (!isEventsTab) FarolBg else FarolTextSecondary
                ),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // This count covers movies plus theaters for the active cinema date only.
                Text(
                    text = "🎬 Cinemas e Filmes" + if (normalizedQuery.isNotEmpty()) " (${cinemaResultsCount})" else "",
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp
                )
            }
        }

        // Linha divisória fina
        Spacer(modifier = Modifier.height(6.dp))
        // The divider separates the fixed search controls from the content area below, which
        // changes with the query and the tab.
        HorizontalDivider(color = FarolLine.copy(alpha = 0.5f), thickness = 0.5.dp)

        // ─── Conteúdo: Estado vazio ou Lista de resultados ───
        if (normalizedQuery.isEmpty()) {
            // Empty state / instruções de busca
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // This panel is shown whenever the normalized query is empty, whichever tab is
                // selected.
                Text(
                    text = "SUGESTÕES DE BUSCA",
                    color = FarolTextMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp
                )

                // Tags de busca rápida / filtros sugeridos, em duas linhas roláveis
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both rows scroll horizontally on their own, so a long term does not wrap or
                    // squeeze the other chips.
                    searchFilterTerms.take(6).forEach { term ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(FarolSurface)
                                .border(1.dp, FarolLine, RoundedCornerShape(8.dp))
                                .clickable {
                                    // Tapping a chip puts its term into the query flow, which
                                    // fills the field and replaces this panel with results for the
                                    // current tab.
                                    viewModel.globalSearchQuery.value = term
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = "🔍 $term",
                                color = FarolTextPrimary,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }

                // This row shows what take(6) left out, so every term appears in exactly one row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // drop(6) returns an empty list if the term list ever has six or fewer
                    // entries, and then this row renders with no chips.
                    searchFilterTerms.drop(6).forEach { term ->
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(FarolSurface)
                                .border(1.dp, FarolLine, RoundedCornerShape(8.dp))
                                .clickable {
                                    viewModel.globalSearchQuery.value = term
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = "🔍 $term",
                                color = FarolTextPrimary,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }

                // A banner follows the suggestion rows, using the same EventStripAdBanner call
                // that the result lists place first.
                Spacer(modifier = Modifier.height(16.dp))
                // EventStripAdBanner is called with an ad unit id string and an extra spacing of
                // zero.
                EventStripAdBanner("ca-app-pub-0000000000000000/0000000000", 0.dp)

                // This spacing separates the banner from the centered illustration below it.
                Spacer(modifier = Modifier.height(12.dp))

                // Ilustração para a busca vazia
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The illustration only tells the user what can be searched for. It has no
                    // click handling.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A null content description keeps this decorative icon out of
                        // accessibility announcements.
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = FarolTextMuted.copy(alpha = 0.5f)
                        )
                        // This spacer separates the icon from the hint text below it.
                        Spacer(modifier = Modifier.height(8.dp))
                        // The hint covers both tabs because this panel is shown regardless of
                        // scope.
                        Text(
                            text = "Digite o nome de um evento, artista, espaço cultural, bairro, filme ou cinema.",
                            color = FarolTextSecondary,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 24.dp)
                        )
                    }
                }
            }
        } else if (isEventsTab) {
            // Renderiza estado de vazio se não encontrar nada
            if (filteredEvents.isEmpty()) {
                // This message is shown when the normalized query is non-empty but no upcoming,
                // non-hidden event matched it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The raw query is quoted here, not the normalized form that was actually
                    // matched.
                    Text(
                        text = "Nenhum evento encontrado para \"$query\".",
                        color = FarolTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // LazyColumn rolável compartilhada para headers ancorados e itens por data
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 20.dp)
                ) {
                    // The fixed key keeps the banner row stable while the groups below it change.
                    item(key = "search_eventos_top_ad") {
                        EventStripAdBanner("ca-app-pub-0000000000000000/0000000000", 0.dp)
                    }

                    // For each date, a sticky header is emitted, followed by that day's events.
                    // Compose keeps the header pinned at the top while its events scroll under it.
                    groupedEvents.forEach { (date, dayEvents) ->
                        // Sticky header por data
                        stickyHeader(key = "search_header_$date") {
                            // The header receives the raw date string of the group.
                            DateGroupStickyHeader(date)
                        }

                        // The event id is used as the item key, so ids must be unique across all
                        // groups in this list. searchEventItem returns a function that is called
                        // right away with this item scope and the index.
                        items(dayEvents.size, key = { index -> dayEvents[index].id }) { index ->
                            searchEventItem(
                                items = dayEvents,
                                userLocation = userLocation,
                                viewModel = viewModel,
                                eventToSave = eventToSaveState,
                                eventToHide = eventToHideState,
                                eventToReport = eventToReportState
                            )(this, index)
                        }
                    }
                }
            }
        } else {
            // Both lists are empty when nothing matched, and also when the active date has no
            // sessions.
            if (filteredMovies.isEmpty() && filteredTheaters.isEmpty()) {
                // This empty state replaces the whole cinema list, so the ad banner is not shown
                // here.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The raw query is shown, as in the event tab's empty message.
                    Text(
                        text = "Nenhum filme ou cinema encontrado para \"$query\".",
                        color = FarolTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // The list holds the ad, then a movie section and a theater section, each present
                // only when it has results.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The key is different from the event tab's ad key, so each list keeps its own
                    // banner row.
                    item(key = "search_cinema_top_ad") {
                        EventStripAdBanner("ca-app-pub-0000000000000000/0000000000", 0.dp)
                    }

                    // The movie header and rows are added only when at least one movie matched.
                    if (filteredMovies.isNotEmpty()) {
                        // moviesCountHeader returns a function that is invoked here with the item
                        // scope.
                        item(key = "header_movies") {
                            moviesCountHeader(filteredMovies)(this)
                        }
                        // The "movie_" prefix keeps these keys apart from theater keys that might
                        // share the same id. The rows get the date's sessions and the cinemaData
                        // State along with the report holder.
                        items(filteredMovies.size, key = { index -> "movie_${filteredMovies[index].id}" }) { index ->
                            MovieListItemContent(filteredMovies, cinemaSessionsForDate, cinemaDataState, movieToReportState)(this, index)
                        }
                    }

                    // The theater header and rows are added only when at least one theater
                    // matched.
                    if (filteredTheaters.isNotEmpty()) {
                        // TheaterSectionHeader also returns a function, invoked here with the item
                        // scope.
                        item(key = "header_theaters") {
                            TheaterSectionHeader(filteredTheaters).invoke(this)
                        }
                        // The "theater_" prefix together with the id copying above keeps these
                        // keys unique. Theater rows receive no report holder.
                        items(filteredTheaters.size, key = { index -> "theater_${filteredTheaters[index].id}" }) { index ->
                            TheaterListItemContent(filteredTheaters, cinemaSessionsForDate, cinemaDataState)(this, index)
                        }
                    }
                }
            }
        }
    }

    // ─── Diálogos Interativos ───
    eventToHide?.let { event ->
        HideEventDialog(
            event = event,
            onDismiss = { eventToHide = null },
            onHideForDay = {
                viewModel.hideEventForDay(event, event.date)
                eventToHide = null
            },
            onPermanentHide = {
                viewModel.hideEvent(event)
                eventToHide = null
            }
        )
    }

    // savedNow is read during composition, so the dialog shows whether the event is bookmarked at
    // the time it opens.
    eventToSave?.let { event ->
        val savedNow = viewModel.isEventBookmarked(event)
        // Each action clears eventToSave, which closes the dialog. "Save and hide now" bookmarks
        // the event and then hides it for the event's own date, while "always visible" only
        // bookmarks it.
        SaveEventDialog(
            event = event,
            isSaved = savedNow,
            onDismiss = { eventToSave = null },
            onSaveAndHideNow = {
                viewModel.setEventBookmarked(event, true)
                viewModel.hideEventForDay(event, event.date)
                eventToSave = null
            },
            onSaveAlwaysVisible = {
                viewModel.setEventBookmarked(event, true)
                eventToSave = null
            },
            onRemoveBookmark = {
                viewModel.setEventBookmarked(event, false)
                eventToSave = null
            }
        )
    }

    // Only onDismiss clears this holder. The dialog receives the view model, presumably to send
    // the report.
    eventToReport?.let { event ->
        ReportEventErrorDialog(
            event = event,
            viewModel = viewModel,
            onDismiss = { eventToReport = null }
        )
    }

    // This dialog is opened through movieToReportState, which the movie rows receive. Dismissing
    // it sets the holder back to null.
    movieToReport?.let { movie ->
        ReportMovieErrorDialog(
            movie = movie,
            viewModel = viewModel,
            onDismiss = { movieToReport = null }
        )
    }
}
