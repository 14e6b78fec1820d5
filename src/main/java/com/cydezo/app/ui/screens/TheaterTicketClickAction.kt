/*
 * Handles a tap on a ticket button for one session at one theater. When the session has a ticket
 * link, it logs a ticket_click event and then opens that link with an ACTION_VIEW intent.
 */
package com.cydezo.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater

/**
 * Implements () -> Unit, so an instance can be passed directly as an onClick. Everything it needs
 * is captured at construction, and the logged view is always "theaters".
 */
class TheaterTicketClickAction(private val session: Session, private val movieId: String, private val movieTitle: String, private val theater: Theater, private val context: Context) : () -> Unit {

    override fun invoke() {
        // Copied into a local so the null check smart-casts it for Uri.parse below.
        val ticketUrl = session.ticketUrl
        // A session without a ticket URL does nothing: no event, no launch.
        if (ticketUrl != null) {
            // The event is logged before the launch, so it is recorded even if no app can open the
            // URL.
            Analytics.log("ticket_click", mapOf("movie_id" to movieId, "movie_title" to movieTitle, "theater" to theater.name, "view" to "theaters"))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl)))
        }
    }
}
