/*
 * Renders the lazy-list row at an index as a MovieCardItem, pairing the movie with its sessions
 * for the date and the cinema's theater map.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session

class MovieItemContent(
    private val items: List<Movie>,
    private val sessionsForDate: List<Session>,
    private val cinemaData: State<CinemaResponse?>,
    private val movieToReport: MutableState<Movie?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        // A null movie id is compared as an empty string, so that movie matches only sessions
        // whose movieId is also empty.
        val movieSessions = sessionsForDate.filter { it.movieId == (movie.id ?: "") }
        val theatersMap = cinemaData.value?.theaters ?: emptyMap()
        MovieCardItem(
            movie,
            movieSessions,
            theatersMap,
            { movieToReport.value = movie },
        )
    }
}
