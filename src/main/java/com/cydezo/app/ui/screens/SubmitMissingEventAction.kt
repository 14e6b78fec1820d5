/*
 * Submits the form: it marks the form busy and clears any old error, then passes the current
 * title, venue and ticket URL to viewModel.submitMissingEvent with a SubmitResultHandler that
 * shares the same state objects.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.MainViewModel

internal class SubmitMissingEventAction(
    private val viewModel: MainViewModel,
    private val isSubmitting: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val title: MutableState<String>,
    private val venue: MutableState<String>,
    private val ticketUrl: MutableState<String>,
    private val isSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isSubmitting.value = true
        errorMessage.value = null
        // The three strings are read once here, so edits typed while the request runs are not
        // sent.
        viewModel.submitMissingEvent(
            title.value,
            venue.value,
            ticketUrl.value,
            SubmitResultHandler(
                isSubmitting = isSubmitting,
                isSuccess = isSuccess,
                errorMessage = errorMessage
            )
        )
    }
}
