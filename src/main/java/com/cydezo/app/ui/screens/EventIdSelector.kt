/*
 * Key selector that maps each event to its id.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Event

internal object EventIdSelector : (Event) -> Any? {
    override fun invoke(event: Event): Any? = event.id
}
