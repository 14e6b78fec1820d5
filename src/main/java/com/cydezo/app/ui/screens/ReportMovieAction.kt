/*
 * Invoking it stores its movie in the shared movieToReport state, overwriting any earlier value.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.cydezo.app.data.model.Movie

class ReportMovieAction(
    private val movie: Movie,
    private val movieToReport: MutableState<Movie?>
) : () -> Unit {
    override fun invoke() {
        movieToReport.value = movie
    }
}
