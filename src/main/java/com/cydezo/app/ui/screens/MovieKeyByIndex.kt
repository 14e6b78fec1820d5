/*
 * Turns a per-movie key function into an index-based one by looking up the movie at that index.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

class MovieKeyByIndex(
    private val key: (Movie) -> Any,
    private val items: List<Movie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
