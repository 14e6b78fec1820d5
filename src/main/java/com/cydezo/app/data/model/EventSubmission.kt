/*
 * Carries one user-sent event's title, venue and ticket link, with defaults for sender, status and
 * app version.
 */
package com.cydezo.app.data.model

data class EventSubmission(
    val title: String,
    val venue: String,
    val ticketUrl: String,
    val email: String? = null,
    val userName: String? = "Usuário Android",
    val status: String = "pendente",
    val appVersion: String = "1.1.9"
)
