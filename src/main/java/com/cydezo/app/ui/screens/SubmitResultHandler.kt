/*
 * Handles the result of a submission: it always ends the busy state, then either marks success or
 * shows an error.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SubmitResultHandler(
    private val isSubmitting: MutableState<Boolean>,
    private val isSuccess: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        isSubmitting.value = false
        if (success) {
            isSuccess.value = true
        } else {
            // A null message falls back to a fixed Portuguese error text, and isSuccess is left
            // unchanged.
            errorMessage.value = message ?: "Não foi possível enviar o evento."
        }
    }
}
