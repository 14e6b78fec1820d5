/*
 * Click handler for a session's ticket link, built with the session, movie, theater and a context.
 * Invoking it logs a ticket_click event tagged with the view movies, then opens the ticket URL
 * through an ACTION_VIEW intent.
 */
package com.cydezo.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater

// Logs the ticket click and opens the session's ticket page, if it has one.
internal class MovieTicketClickAction(
    private val session: Session,
    private val movie: Movie,
    private val theater: Theater?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // With no ticket URL, nothing is logged and no activity starts.
        val ticketUrl = session.ticketUrl ?: return
        // A null theater puts a null theater name in the map rather than dropping the entry.
        Analytics.log(
            "ticket_click", mapOf(
                "movie_id" to movie.id,
                "movie_title" to movie.title,
                "theater" to theater?.name,
                "view" to "movies"
            )
        )
        // The event is logged before this call, so it is recorded even if no app can open the URL.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ticketUrl)))
    }
}
