/*
 * Stores edited venue text and clears errorMessage, so an earlier error disappears once the venue
 * changes.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetVenueAction(
    private val venue: MutableState<String>,
    private val errorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        venue.value = value
        errorMessage.value = null
    }
}
