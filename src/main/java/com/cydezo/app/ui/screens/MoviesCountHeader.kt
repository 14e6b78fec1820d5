/*
 * Returns a lazy-list item lambda that draws a small bold accent-colored label with the size of
 * the given movie list; three movies read FILMES EM CARTAZ (3).
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.cydezo.app.data.model.Movie
import com.cydezo.app.ui.theme.FarolAccent

internal fun moviesCountHeader(matchingMovies: List<Movie>): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "FILMES EM CARTAZ (${matchingMovies.size})",
        color = FarolAccent,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp,
    )
}
