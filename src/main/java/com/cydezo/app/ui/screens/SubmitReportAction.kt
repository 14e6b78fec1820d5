/*
 * Starts a movie error report. It sets the submitting flag and clears any old error. It then hands
 * the movie, the selected error types as a list and the details text to the view model, and
 * ReportResultCallback later updates the same flags and error message.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.data.model.Movie
import com.cydezo.app.ui.MainViewModel

internal class SubmitReportAction(
    private val viewModel: MainViewModel,
    private val item: Movie,
    private val isSubmitting: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val selectedErrors: MutableState<Set<String>>,
    private val detailsText: MutableState<String>,
    private val submittedSuccess: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isSubmitting.value = true
        // Clearing first stops a previous failure's message from showing while this submission is
        // in flight.
        errorMsg.value = null
        viewModel.submitMovieErrorReport(
            movie = item,
            errorTypes = selectedErrors.value.toList(),
            details = detailsText.value,
            onComplete = ReportResultCallback(isSubmitting, submittedSuccess, errorMsg)
        )
    }
}
