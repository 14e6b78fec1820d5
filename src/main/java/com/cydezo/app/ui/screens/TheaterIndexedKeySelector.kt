package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

// Key for the theaters list: the theater id, or its name when the id is missing.
internal object TheaterIndexedKeySelector : (Int, Theater) -> Any? {
    /**
     * Index is ignored; Compose requires unique keys, so duplicate ids or fallback names collide.
     */
    override fun invoke(index: Int, item: Theater): Any? =
        item.id ?: item.name
}
