/*
 * Turns a per-movie key function into an index-based one by looking up the movie and passing both.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

class MovieIndexedKey(
    val itemKey: (Int, Movie) -> Any?, val items: List<Movie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemKey(index, items[index])
    }
}
