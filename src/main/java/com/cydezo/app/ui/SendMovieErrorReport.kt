/*
 * Submits a user's report about a cinema listing through the general feedback call, as a
 * FeedbackSubmission of type erro_cinema tied to the movie and the device it came from.
 */
package com.cydezo.app.ui

import android.os.Build

import com.cydezo.app.data.model.FeedbackSubmission
import com.cydezo.app.data.model.Movie

/**
 * onComplete gets (true, null) on success, otherwise (false, message) with fallback text.
 */
suspend fun MainViewModel.sendMovieErrorReport(
        fullComment: String,
        movie: Movie,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // targetId falls back to the title when the movie has no id. androidVersion carries the
        // Android release string.
        val submission = FeedbackSubmission(
            type = "erro_cinema",
            comment = fullComment,
            email = _currentUser.value?.email,
            userName = _currentUser.value?.displayName ?: "Usuário Android Nativo",
            targetId = movie.id ?: movie.title,
            targetTitle = movie.title,
            targetVenue = null,
            targetCategory = "Cinema",
            status = "novo",
            platform = "Android App (Relato de Cinema)",
            deviceModel = Build.MODEL,
            androidVersion = Build.VERSION.RELEASE
        )
        // Failures carry the exception's localized message, or the fixed text when it has none, so
        // the second callback argument is never null on failure.
        repository.submitFeedback(submission).onSuccess {
            onComplete(true, null)
        }.onFailure { err ->
            onComplete(false, err.localizedMessage ?: "Erro ao enviar relato")
        }
    }
