/*
 * Clears the submitting flag whatever the outcome, then either marks success or stores an error
 * message; the error state is cleared by SubmitReportAction before each submit, not here.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

// Result of submitting a movie or event error report.
internal class ReportResultCallback(
    private val isSubmitting: MutableState<Boolean>,
    private val submittedSuccess: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, errorMessage: String?) {
        isSubmitting.value = false
        if (success) {
            submittedSuccess.value = true
        } else {
            // A null message falls back to the fixed Portuguese text.
            errorMsg.value = errorMessage ?: "Erro ao enviar relato."
        }
    }
}
