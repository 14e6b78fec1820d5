/*
 * Renders one row of a lazy theater list. It picks the theater by index and keeps only the
 * sessions for that date held there. It gives the card the movie map from the cinema data, and it
 * has no report handler, unlike the movie rows.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater

// Row of the theaters list: the theater card, plus an ad banner after every 5th row.
class TheaterListItemContent(
    val items: List<Theater>,
    val sessionsForDate: List<Session>,
    private val cinemaData: State<CinemaResponse?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A theater with a null id is compared against the empty string, so it only gets sessions
        // whose theaterId is empty.
        val matchingSessions = sessionsForDate.filter { it.theaterId == (item.id ?: "") }
        // Until cinema data arrives, the card gets an empty movie map.
        val cinemaMovies = cinemaData.value?.movies ?: emptyMap()
        TheaterCardItem(
            theater = item,
            sessions = matchingSessions,
            movies = cinemaMovies
        )
        // The index is zero-based: with 12 theaters, the banner follows the rows at index 4 and 9,
        // and none follows the last two.
        if ((index + 1) % 5 == 0) {
            Spacer(Modifier.height(8.dp))
            EventStripAdBanner("ca-app-pub-0000000000000000/0000000000", 0.dp)
        }
    }
}
