/*
 * Renders the cinema listing from the view model's state: the loaded cinema data, the selected
 * date, the view mode, the search text and the free-only flag. The sessions for the selected date
 * are filtered once by price. They then feed one of two lists: movie cards when the mode is
 * "filmes", theater cards otherwise. Each card toggles open to show its times. Taps write new
 * values back into the view model's state holders, and the screen recomposes from the new values.
 * A screen-local holder keeps the movie whose info icon was tapped, and it drives the error dialog
 * at the end.
 */
package com.cydezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSuccess
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// Cinema screen: date pills, the films/cinemas toggle, the free-only filter
// and the movie or theater lists for the selected date.
@Composable
fun CinemaScreen(model: MainViewModel, modifier: Modifier = Modifier) {
    // Each collectAsState subscribes to one view model flow, so a change to any of these values
    // recomposes the screen and reruns the remembered filters that use it as a key.
    val data by model.cinemaData.collectAsState()
    val isLoading by model.isLoadingCinema.collectAsState()
    val selectedDate by model.selectedCinemaDate.collectAsState()
    val viewMode by model.cinemaViewMode.collectAsState()
    val searchQuery by model.searchCinemaQuery.collectAsState()
    val isFreeOnly by model.isCinemaFreeOnly.collectAsState()
    // Null means no dialog is open. It is held with remember only, so the open dialog is not
    // restored after the activity is recreated.
    val movieToReport = remember { mutableStateOf<Movie?>(null) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(FarolBg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The data is copied into a plain local because a delegated property cannot be smart-cast;
        // the null check on response then lets the code below read its fields directly.
        val response = data
        if (response?.dates != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // At most the first 14 dates get a pill. A pill counts as selected by plain string
                // equality with selectedDate. Each label is remembered per date string, so
                // formatDateHeaderClean reruns only when that string changes.
                response.dates.take(14).forEach { dateStr ->
                    val displayDate = remember(dateStr) { formatDateHeaderClean(dateStr) }
                    // Tapping a pill writes the raw date string, the same key that sessions are
                    // looked up by further down.
                    QuickDatePill(
                        displayDate,
                        selectedDate == dateStr,
                        { model.selectedCinemaDate.value = dateStr }
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The view mode is a plain string. Only "filmes" selects the movie list; any other
            // value, not just "cinemas", falls into the theater branch below.
            Button(
                onClick = { model.cinemaViewMode.value = "filmes" },
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (viewMode == "filmes") FarolAccent else FarolSurface,
                    contentColor = if (viewMode == "filmes") FarolBg else FarolTextSecondary
                ),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The selected button is shown as accent fill with background-colored text; the
                // other uses the surface color.
                Text(text = "Filmes", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Button(
                onClick = { model.cinemaViewMode.value = "cinemas" },
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (viewMode == "cinemas") FarolAccent else FarolSurface,
                    contentColor = if (viewMode == "cinemas") FarolBg else FarolTextSecondary
                ),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(text = "Cinemas", fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // The free-only chip is a clickable Box rather than a Button, so its green tint and
            // border can follow the flag.
            Box(
                modifier = Modifier
                    .height(32.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (isFreeOnly) FarolSuccess.copy(alpha = 0.22f) else FarolSurface
                    )
                    .border(
                        width = 1.dp,
                        color = if (isFreeOnly) FarolSuccess else FarolLine,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickable {
                        // The toggle flips the value read in this composition, so each tap inverts
                        // what the user currently sees.
                        model.isCinemaFreeOnly.value = !isFreeOnly
                    }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = if (isFreeOnly) "✓ Grátis" else "Grátis",
                    color = if (isFreeOnly) FarolSuccess else FarolTextSecondary,
                    fontSize = 12.sp,
                    fontWeight = if (isFreeOnly) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1
                )
            }
        }

        // The spinner appears only when loading has started and no data exists yet. During a
        // reload with data already present, the old lists stay visible. The date row above stays
        // hidden while data is null.
        if (isLoading && data == null) {
            Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = FarolAccent)
            }
        } else {
            // The remember keys leave out searchQuery because the price filter does not depend on
            // it, so typing does not redo this step. A date with no entry in the sessions map
            // yields an empty list.
            val filteredSessions = remember(response, selectedDate, isFreeOnly) {
                val allSessions = response?.sessions?.get(selectedDate) ?: emptyList<Session>()
                if (!isFreeOnly) {
                    allSessions
                } else {
                    // Price has no fixed type. A null price is never free. A Number is compared as
                    // a double, so 0 and 0.0 both count. Any other value is trimmed and
                    // lowercased: " Grátis " becomes "grátis" and matches, while "12.50" does not.
                    allSessions.filter { s ->
                        val price = s.price
                        if (price == null) false
                        else {
                            if (price is Number) price.toDouble() == 0.0
                            else {
                                val str = price.toString().trim().lowercase()
                                str == "0" || str == "0.0" || str.contains("grátis") || str.contains("gratis") || str.contains("gratuito")
                            }
                        }
                    }
                }
            }

            if (viewMode == "filmes") {
                val filteredMovies = remember(response, filteredSessions, searchQuery) {
                    // Only movies with at least one session left after the price filter are kept.
                    // A movie with a blank id gets its map key as id, so the item key and the
                    // session matching below both use that key.
                    val validMovieIds = filteredSessions.map { it.movieId }.toSet()
                    // The search is a case-insensitive substring test on the title or the original
                    // title; a blank query keeps every movie.
                    val query = searchQuery.trim().lowercase()
                    (response?.movies ?: emptyMap()).entries
                        .filter { it.key in validMovieIds }
                        .map { if (it.value.id.isNullOrBlank()) it.value.copy(id = it.key) else it.value }
                        .filter { m ->
                            if (query.isEmpty()) true
                            else m.title.lowercase().contains(query) || m.originalTitle?.lowercase()?.contains(query) == true
                        }
                        .sortedBy { it.title }
                }

                // The empty message names the free filter when it is on, since that filter may be
                // what emptied the list.
                if (filteredMovies.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                        Text(
                            text = if (isFreeOnly) "Nenhuma sessão gratuita encontrada para esta data" else "Nenhuma sessão encontrada para esta data",
                            color = FarolTextSecondary,
                            fontSize = 14.sp
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The key comes from the id set in the mapping step above. It lets Compose
                        // keep each card's expanded state attached to the same movie when the list
                        // is refiltered.
                        itemsIndexed(filteredMovies, key = { _, movie -> movie.id.orEmpty() }) { _, movie ->
                            val movieSessions = remember(filteredSessions, movie.id) {
                                // Times are sorted as strings. This follows clock order for
                                // zero-padded values: "09:30" comes before "14:00".
                                filteredSessions.filter { it.movieId == movie.id }.sortedBy { it.time }
                            }
                            // The expanded flag is per card and starts closed. Tapping anywhere on
                            // the card that is not the info button flips it.
                            var expanded by remember { mutableStateOf(false) }

                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(FarolSurface)
                                    .border(1.dp, FarolLine, RoundedCornerShape(12.dp))
                                    .clickable { expanded = !expanded }
                                    .padding(12.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(movie.title, color = FarolTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                        // The original title appears only when it is present and
                                        // differs from the displayed title, so the same name is
                                        // not shown twice.
                                        if (!movie.originalTitle.isNullOrBlank() && movie.originalTitle != movie.title) {
                                            Text(movie.originalTitle, color = FarolTextSecondary, fontSize = 11.sp, fontStyle = FontStyle.Italic)
                                        }
                                        val specs = buildList {
                                            if (!movie.year.isNullOrBlank()) add(movie.year)
                                            // Duration may be a non-string value. It is printed
                                            // with a trailing ".0" removed, so 120.0 shows as
                                            // "120". A null duration gives a null string, and the
                                            // item is skipped.
                                            if (!movie.duration?.toString().isNullOrBlank()) add(movie.duration.toString().removeSuffix(".0"))
                                            // The rating is prefixed with "Cls." and the parts are
                                            // joined with bullets, for example "2023 • 120 • Cls.
                                            // 14".
                                            if (!movie.rating.isNullOrBlank()) add("Cls. ${movie.rating}")
                                        }
                                        if (specs.isNotEmpty()) {
                                            Text(specs.joinToString(" • "), color = FarolTextSecondary, fontSize = 10.sp, modifier = Modifier.padding(top = 2.dp))
                                        }
                                    }

                                    // The icon button handles its own tap, so reporting does not
                                    // also toggle the card. Setting movieToReport opens the dialog
                                    // at the bottom of the screen.
                                    IconButton(onClick = { movieToReport.value = movie }) {
                                        Icon(
                                            imageVector = Icons.Default.Info,
                                            contentDescription = "Reportar erro",
                                            tint = FarolTextSecondary,
                                            modifier = Modifier.size(16.dp)
                                        )
                                    }

                                    Text(if (expanded) "▲" else "▼", color = FarolTextSecondary, fontSize = 12.sp)
                                }

                                // The synopsis shows two lines with an ellipsis while collapsed;
                                // expanding removes the line limit.
                                if (!movie.synopsis.isNullOrBlank()) {
                                    Text(
                                        text = movie.synopsis,
                                        color = FarolTextPrimary,
                                        fontSize = 11.sp,
                                        lineHeight = 14.sp,
                                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                                        maxLines = if (expanded) Int.MAX_VALUE else 2,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }

                                AnimatedVisibility(visible = expanded) {
                                    Column(modifier = Modifier.padding(top = 8.dp)) {
                                        HorizontalDivider(color = FarolLine, thickness = 1.dp)
                                        Spacer(Modifier.height(10.dp))
                                        movieSessions.forEach { session ->
                                            val theaterName = data?.theaters?.get(session.theaterId)?.name ?: "Cinema"
                                            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                                Text(theaterName, color = FarolTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                                Spacer(Modifier.width(8.dp))
                                                Text(session.time, color = FarolAccent, fontSize = 11.sp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Mirrors the movie list: only theaters that have a session after the price filter
                // are kept, and a blank id is replaced by the map key. The search matches the name
                // or the neighborhood.
                val filteredTheaters = remember(response, filteredSessions, searchQuery) {
                    val validTheaterIds = filteredSessions.map { it.theaterId }.toSet()
                    val query = searchQuery.trim().lowercase()
                    (response?.theaters ?: emptyMap()).entries
                        .filter { it.key in validTheaterIds }
                        .map { if (it.value.id.isNullOrBlank()) it.value.copy(id = it.key) else it.value }
                        .filter { t ->
                            if (query.isEmpty()) true
                            else t.name.lowercase().contains(query) || t.neighborhood?.lowercase()?.contains(query) == true
                        }
                        .sortedWith(compareByDescending<Theater> { it.isCultural }.thenBy { it.name })
                }

                // With the free filter off, the message talks about cinemas rather than sessions,
                // because this list is made of theaters.
                if (filteredTheaters.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                        Text(
                            text = if (isFreeOnly) "Nenhuma sessão gratuita encontrada para esta data" else "Nenhum cinema encontrado para esta data",
                            color = FarolTextSecondary,
                            fontSize = 14.sp
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The key comes from the id filled in by the mapping step, just as in the
                        // movie list.
                        itemsIndexed(filteredTheaters, key = { _, theater -> theater.id.orEmpty() }) { _, theater ->
                            val theaterSessions = remember(filteredSessions, theater.id) {
                                // These are this theater's sessions in time-string order. They
                                // supply both the count in the header and the rows that appear
                                // when the card is expanded.
                                filteredSessions.filter { it.theaterId == theater.id }.sortedBy { it.time }
                            }
                            var expanded by remember { mutableStateOf(false) }

                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(FarolSurface)
                                    .border(1.dp, FarolLine, RoundedCornerShape(12.dp))
                                    .clickable { expanded = !expanded }
                                    .padding(12.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(theater.name, color = FarolTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                        if (!theater.neighborhood.isNullOrBlank()) {
                                            Text("📍 ${theater.neighborhood}", color = FarolTextSecondary, fontSize = 11.sp)
                                        }
                                        Row(modifier = Modifier.padding(top = 2.dp)) {
                                            if (theater.isCultural) {
                                                Text("🎭 Cultural ", fontSize = 10.sp)
                                            }
                                            // This count covers the theater's sessions for the
                                            // selected date after the free-only filter; "hoje"
                                            // only when that date is today.
                                            Text("(${theaterSessions.size} sessões${if (selectedDate == todayDateString()) " hoje" else ""})", color = FarolTextSecondary, fontSize = 10.sp)
                                        }
                                    }
                                    // The arrow only mirrors the expanded flag; the whole card is
                                    // the tap target.
                                    Text(if (expanded) "▲" else "▼", color = FarolTextSecondary, fontSize = 12.sp)
                                }

                                AnimatedVisibility(visible = expanded) {
                                    Column(modifier = Modifier.padding(top = 8.dp)) {
                                        HorizontalDivider(color = FarolLine, thickness = 1.dp)
                                        Spacer(Modifier.height(10.dp))

                                        // groupBy keeps the order in which items are met. Groups
                                        // therefore appear by their earliest time, and each group
                                        // stays time-sorted: A 14:00, B 15:00, A 19:00 gives A
                                        // [14:00, 19:00], then B [15:00].
                                        val sessionsByMovie = theaterSessions.groupBy { it.movieId }
                                        sessionsByMovie.forEach { (movieId, sessions) ->
                                            val movieInfo = data?.movies?.get(movieId)
                                            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                                Text(movieInfo?.title ?: "Filme", color = FarolTextPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                                Spacer(Modifier.height(4.dp))
                                                // Each movie's times scroll sideways on their own,
                                                // so a long list of times does not wrap or push the
                                                // card wider.
                                                Row(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .horizontalScroll(rememberScrollState()),
                                                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                                                ) {
                                                    sessions.forEach { s ->
                                                        Text(s.time, color = FarolAccent, fontSize = 11.sp)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown while a movie is held. Its dismiss callback clears the holder, and that
    // closes the dialog on the next recomposition.
    if (movieToReport.value != null) {
        ReportMovieErrorDialog(
            movieToReport.value!!,
            model,
            { movieToReport.value = null }
        )
    }
}
