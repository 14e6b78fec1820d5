package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SubmitResultHandler(
    private val isSubmittingDelegate: MutableState<Boolean>,
    private val isSuccessDelegate: MutableState<Boolean>,
    private val errorMessageDelegate: MutableState<String?>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        // Cleared on both outcomes so the spinner stops.
        isSubmittingDelegate.value = false
        if (success) {
            isSuccessDelegate.value = true
        } else {
            // A null failure message falls back to a generic one.
            errorMessageDelegate.value = message ?: "Não foi possível enviar o evento."
        }
    }
}
