/*
 * Gives every movie row the null content type; an out-of-range index still throws.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

class MovieIndexedContentType(
    private val items: List<Movie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
