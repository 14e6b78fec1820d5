package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.data.model.Movie

// Opens the error report dialog for the given movie.
internal class MovieReportClick(
    private val item: Movie,
    private val movieToReport: MutableState<Movie?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any movie already pending, so the last tapped card wins.
        movieToReport.value = item
    }
}
