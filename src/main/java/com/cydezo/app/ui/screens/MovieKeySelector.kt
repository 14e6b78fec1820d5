/*
 * Builds movie_ keys from the id, falling back to the title when the id is null.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

internal object MovieKeySelector : (Movie) -> Any {
    override fun invoke(movie: Movie): Any = "movie_${movie.id ?: movie.title}"
}
