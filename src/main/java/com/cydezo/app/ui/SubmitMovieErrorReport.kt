package com.cydezo.app.ui

import android.os.Build

import com.cydezo.app.data.model.FeedbackSubmission
import com.cydezo.app.data.model.Movie

/**
 * onComplete gets (true, null) on success, otherwise (false, message) with fallback text.
 */
suspend fun MainViewModel.submitMovieErrorReport(
        fullComment: String,
        movie: Movie,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // target_id falls back to the title when the movie has no id. app_version carries the
        // Android release string.
        val submission = FeedbackSubmission(
            type = "erro_cinema",
            message = fullComment,
            owner_email = _currentUser.value?.email,
            owner_name = _currentUser.value?.displayName ?: "Usuário Android Nativo",
            target_id = movie.id ?: movie.title,
            target_label = movie.title,
            null,
            target_type = "Cinema",
            status = "novo",
            source = "Android App (Relato de Cinema)",
            platform = Build.MODEL,
            app_version = Build.VERSION.RELEASE
        )
        repository.submitFeedback(submission).onSuccess {
            onComplete(true, null)
        }.onFailure { err ->
            onComplete(false, err.localizedMessage ?: "Erro ao enviar relato")
        }
    }
