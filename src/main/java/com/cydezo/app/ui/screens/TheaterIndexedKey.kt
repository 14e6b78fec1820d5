/*
 * Turns a per-theater key function into an index-based one by looking up the theater and passing
 * both.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

class TheaterIndexedKey(
    val itemKey: (Int, Theater) -> Any?,
    val items: List<Theater>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemKey(index, items[index])
    }
}
