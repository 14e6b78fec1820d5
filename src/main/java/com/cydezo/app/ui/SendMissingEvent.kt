/*
 * Submits a user's suggestion of an event missing from the agenda, built from the three given
 * strings and the current user.
 */
package com.cydezo.app.ui

import com.cydezo.app.data.model.EventSubmission

/**
 * Sends the suggestion with status "pendente". onComplete gets (true, null) or (false, message),
 * with fallback text.
 */
suspend fun MainViewModel.sendMissingEvent(
        cleanTitle: String,
        cleanVenue: String,
        cleanUrl: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // The three strings are sent exactly as passed, since nothing here trims or checks them,
        // and a signed-out user sends a null e-mail.
        val submission = EventSubmission(
            title = cleanTitle,
            venue = cleanVenue,
            ticketUrl = cleanUrl,
            email = _currentUser.value?.email,
            userName = _currentUser.value?.displayName ?: "Usuário Android Nativo",
            status = "pendente"
        )
        repository.submitEventSuggestion(submission).onSuccess {
            onComplete(true, null)
        }.onFailure { err ->
            onComplete(false, err.localizedMessage ?: "Erro ao enviar evento")
        }
    }
