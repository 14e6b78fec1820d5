package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetTicketUrlAction(
    private val ticketUrlDelegate: MutableState<String>,
    private val errorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    /**
     * Ticket URL edits clear the error, like title and venue edits do.
     */
    override fun invoke(value: String) {
        ticketUrlDelegate.value = value
        errorMessageDelegate.value = null
    }
}
