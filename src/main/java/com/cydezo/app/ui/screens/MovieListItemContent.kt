/*
 * Renders one row of a lazy movie list. It picks the movie by index and keeps only the sessions
 * for that date that belong to it. It then passes the card the theater map from the cinema data
 * and a click handler that marks this movie for reporting.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session

// Row of the movies list: the movie card, plus an ad banner after every 5th row.
class MovieListItemContent(
    val items: List<Movie>, val sessionsForDate: List<Session>,
    val cinemaData: State<CinemaResponse?>,
    val movieToReport: MutableState<Movie?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A movie with a null id is compared against the empty string, so it only gets sessions
        // whose movieId is empty.
        val matchingSessions = sessionsForDate.filter { it.movieId == (item.id ?: "") }
        // Until cinema data arrives, the card gets an empty theater map.
        val cinemaTheaters = cinemaData.value?.theaters ?: emptyMap()
        MovieCardItem(
            movie = item,
            sessions = matchingSessions,
            theaters = cinemaTheaters,
            MovieReportClick(item, movieToReport)
        )
        // The index is zero-based, so rows at index 4, 9 and 14 (the 5th, 10th and 15th) are
        // followed by the banner.
        if ((index + 1) % 5 == 0) {
            Spacer(Modifier.height(8.dp))
            EventStripAdBanner("ca-app-pub-0000000000000000/0000000000", 0.dp)
        }
    }

}
