package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

class TheaterIndexedKey(
    val itemkey: (Int, Theater) -> Any?,
    val items: List<Theater>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Adapts the per-item key to an index-only key; index must lie within items.
        return itemkey(index, items[index])
    }
}
