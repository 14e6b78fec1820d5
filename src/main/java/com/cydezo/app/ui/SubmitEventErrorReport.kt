package com.cydezo.app.ui

import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.ScraperReviewSubmission

/**
 * Sends the report with review_status "rejected". onComplete gets (true, null) on success,
 * otherwise (false, message), with fixed text when the error has none.
 */
suspend fun MainViewModel.submitEventErrorReport(
        event: Event,
        matchingSessionIds: List<String>,
        suggestedCategory: String,
        mappedTags: List<String>,
        fullComment: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // Missing optional event fields are sent as empty strings. The owner name falls back when
        // there is no user or display name.
        val submission = ScraperReviewSubmission(
            scraper_event_id = event.id,
            event_session_ids = matchingSessionIds,
            event_title = event.title,
            event_venue = event.venue ?: "",
            source_id = event.sourceId ?: "",
            source_url = event.url ?: "",
            event_date = event.date ?: "",
            event_category = event.category ?: "",
            suggested_category = suggestedCategory,
            review_status = "rejected",
            mapped_tags = mappedTags,
            review_comment = fullComment,
            owner_email = _currentUser.value?.email,
            owner_name = _currentUser.value?.displayName ?: "Usuário Android Nativo"
        )
        repository.submitScraperEventReview(submission).onSuccess {
            onComplete(true, null)
        }.onFailure { err ->
            onComplete(false, err.localizedMessage ?: "Erro ao enviar relato")
        }
    }
