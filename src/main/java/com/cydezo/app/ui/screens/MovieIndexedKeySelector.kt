package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Movie

// Key for the movies list: the movie id, or its title when the id is missing.
internal object MovieIndexedKeySelector : (Int, Movie) -> Any? {
    /**
     * Index is ignored; Compose requires unique keys, so duplicate ids or fallback titles collide.
     */
    override fun invoke(index: Int, item: Movie): Any? =
        item.id ?: item.title
}
