/*
 * Turns a per-theater key function into an index-based one by looking up the theater at that
 * index.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

class TheaterKeyByIndex(
    private val key: (Theater) -> Any,
    private val items: List<Theater>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
