/*
 * Stores edited ticket URL text and clears errorMessage, so any earlier error disappears once the
 * user types.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetTicketUrlAction(
    private val ticketUrl: MutableState<String>,
    private val errorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        ticketUrl.value = value
        errorMessage.value = null
    }
}
