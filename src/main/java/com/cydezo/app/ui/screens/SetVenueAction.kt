package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetVenueAction(
    private val venueDelegate: MutableState<String>,
    private val errorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    /**
     * Any venue edit also clears the current error message.
     */
    override fun invoke(value: String) {
        venueDelegate.value = value
        errorMessageDelegate.value = null
    }
}
