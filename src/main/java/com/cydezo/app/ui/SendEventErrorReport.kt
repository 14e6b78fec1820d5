/*
 * Submits a user's report that an event listing is wrong. It is a suspend extension on
 * MainViewModel that reads the view model's current user and repository. All matching session ids
 * go into one submission, so a single report covers every session of the event.
 */
package com.cydezo.app.ui

import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.ScraperReviewSubmission

/**
 * Sends the report with review_status "rejected". onComplete gets (true, null) on success,
 * otherwise (false, message), with fixed text when the error has none.
 */
suspend fun MainViewModel.sendEventErrorReport(
        event: Event,
        matchingSessionIds: List<String>,
        suggestedCategory: String?,
        mappedTags: List<String>,
        fullComment: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // Missing optional event fields are sent as empty strings. The owner name falls back when
        // there is no user or display name.
        val submission = ScraperReviewSubmission(
            eventId = event.id,
            allSessionIds = matchingSessionIds,
            title = event.title,
            venue = event.venue ?: "",
            sourceId = event.sourceId ?: "",
            url = event.url ?: "",
            date = event.date ?: "",
            category = event.category ?: "",
            suggestedCategory = suggestedCategory,
            status = "rejected",
            tags = mappedTags,
            comment = fullComment,
            email = _currentUser.value?.email,
            userName = _currentUser.value?.displayName ?: "Usuário Android Nativo"
        )
        // The Result is unpacked here and reported only through onComplete, which runs in the
        // calling coroutine right after the repository call returns; the function itself returns
        // nothing.
        repository.submitScraperEventReview(submission).onSuccess {
            onComplete(true, null)
        }.onFailure { err ->
            onComplete(false, err.localizedMessage ?: "Erro ao enviar relato")
        }
    }
