package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.MainViewModel

/**
 * Sends the current field values; the result handler writes back into the same states.
 */
internal class SubmitMissingEventAction(
    private val viewModel: MainViewModel,
    private val isSubmittingDelegate: MutableState<Boolean>,
    private val errorMessageDelegate: MutableState<String?>,
    private val titleDelegate: MutableState<String>,
    private val venueDelegate: MutableState<String>,
    private val ticketUrlDelegate: MutableState<String>,
    private val isSuccessDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Marked submitting and error cleared before the call, so only this attempt's outcome
        // shows.
        isSubmittingDelegate.value = true
        errorMessageDelegate.value = null
        viewModel.submitMissingEvent(
            titleDelegate.value,
            venueDelegate.value,
            ticketUrlDelegate.value,
            SubmitResultHandler(
                isSubmittingDelegate = isSubmittingDelegate,
                isSuccessDelegate = isSuccessDelegate,
                errorMessageDelegate = errorMessageDelegate
            )
        )
    }
}
