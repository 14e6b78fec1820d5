/*
 * Turns a cinema search query into a search analytics event tagged with the cinema tab. Every call
 * that passes the length check is logged, so a repeated query is logged again.
 */
package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

/** Registra a busca no cinema quando o termo tem ao menos 3 caracteres. */
object CinemaSearchTermTracker : (String) -> Unit {
    override fun invoke(q: String) {
        // Length is checked after trimming, so "  ab  " is skipped; the logged term is also
        // lowercased.
        if (q.trim().length >= 3) Analytics.log(
            name = "search",
            params = mapOf(
                "search_term" to q.trim().lowercase(),
                "tab" to "cinema",
            ),
        )
    }
}
