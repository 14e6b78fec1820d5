/*
 * Renders the lazy-list row at an index as a TheaterCardItem, pairing the theater with its
 * sessions for the date and the cinema's movie map.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater

class TheaterItemContent(
    private val items: List<Theater>,
    private val sessionsForDate: List<Session>,
    private val cinemaData: State<CinemaResponse?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val theater = items[index]
        // A null theater id is compared as an empty string, so that theater matches only sessions
        // whose theaterId is also empty.
        val theaterSessions = sessionsForDate.filter { it.theaterId == (theater.id ?: "") }
        // Reading the State during composition means this row recomposes when the cinema data
        // changes.
        val moviesMap = cinemaData.value?.movies ?: emptyMap()
        TheaterCardItem(
            theater,
            theaterSessions,
            moviesMap,
        )
    }
}
