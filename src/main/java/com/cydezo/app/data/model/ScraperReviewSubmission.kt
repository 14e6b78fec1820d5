/*
 * Carries one user's review of a scraped event: its ids, title, venue, source, link, date and
 * category, plus their verdict, tags, comment and optional identity.
 */
package com.cydezo.app.data.model

/**
 * Status defaults to rejected, and userName defaults to a fixed label, not null, unless the caller
 * passes one.
 */
data class ScraperReviewSubmission(
    val eventId: String,
    val allSessionIds: List<String> = emptyList(),
    val title: String,
    val venue: String,
    val sourceId: String,
    val url: String,
    val date: String,
    val category: String,
    val suggestedCategory: String? = null,
    val status: String = "rejected",
    val tags: List<String> = emptyList(),
    val comment: String = "",
    val email: String? = null,
    val userName: String? = "Usuário Android",
    val appVersion: String = "1.1.9"
)
