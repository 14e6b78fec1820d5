/*
 * Stores the event chosen for hiding in a shared state holder, overwriting any earlier choice, so
 * other code can read it.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.data.model.Event

internal class HideEventSelected(private val eventToHide: MutableState<Event?>) : (Event) -> Unit {
    override fun invoke(event: Event) {
        eventToHide.value = event
    }
}
