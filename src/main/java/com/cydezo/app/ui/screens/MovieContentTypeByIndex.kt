/*
 * Turns a per-movie content-type function into an index-based one by looking up the movie at that
 * index.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

class MovieContentTypeByIndex(
    private val contentType: (Movie) -> Any?,
    private val items: List<Movie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
