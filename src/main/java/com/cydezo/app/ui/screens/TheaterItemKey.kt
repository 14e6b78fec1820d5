/*
 * Keys each theater as "theater_" plus its id, or its name when the id is null.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Theater

object TheaterItemKey : (Theater) -> Any {
    override fun invoke(theater: Theater): Any = "theater_${theater.id ?: theater.name}"
}
