/*
 * Holds one feedback report: callers must give type, comment, device model and Android version,
 * while status, platform, app version and user name fall back to fixed defaults.
 */
package com.cydezo.app.data.model

data class FeedbackSubmission(
    val type: String,
    val comment: String,
    val email: String? = null,
    val userName: String? = "Usuário Android",
    val targetId: String? = null, // ID do evento/filme relacionado
    val targetTitle: String? = null, // Título do evento/filme
    val targetVenue: String? = null, // Local do evento
    val targetCategory: String? = null,
    val status: String = "novo",
    val platform: String = "Android App",
    val deviceModel: String,
    val androidVersion: String,
    val appVersion: String = "1.1.9"
)
