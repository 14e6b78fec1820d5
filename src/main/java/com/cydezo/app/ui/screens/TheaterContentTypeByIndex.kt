/*
 * Turns a per-theater content-type function into an index-based one by looking up the theater at
 * that index.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

class TheaterContentTypeByIndex(
    private val contentType: (Theater) -> Any?,
    private val items: List<Theater>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
