/*
 * Draws the expanded session lists of the movie and theater cards. Both public functions split the
 * sessions with groupBy, which keeps groups in the order their keys first appear, print a bold
 * heading per group, sort each group by time and hand every session to CinemaSessionRow along with
 * a ticket action built for that session. CinemaSessionRow lays out one session and gets its price
 * text from formatSessionPrice, showing the ticket button only when ticketUrl has text.
 */
package com.cydezo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSuccess
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary
import java.util.Locale

/**
 * Expanded part of the movie card: the sessions grouped by theater (in the order the theaters first
 * appear), each theater's sessions by time, a ticket button on every session with a ticket URL, and
 * the button that reports an error in the movie.
 */
@Composable
fun MovieCardExpandedContent(
    movie: Movie,
    sessions: List<Session>,
    theaters: Map<String, Theater>,
    context: Context,
    onReportError: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        HorizontalDivider(color = FarolLine, thickness = 1.dp)
        Spacer(Modifier.height(10.dp))
        // Sessions whose theaterId has no entry in theaters still form a group under the heading
        // "Cinema", and theater reaches the click action as null.
        sessions.groupBy { it.theaterId }.forEach { (theaterId, theaterSessions) ->
            val theater = theaters[theaterId]
            Text(
                text = theater?.name ?: "Cinema",
                color = FarolTextPrimary,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold
            )
            // Times are compared as strings, so the order holds when all share one width: "09:30"
            // sorts before "14:00", while "9:30" would sort after it.
            theaterSessions.sortedBy { it.time }.forEach { session ->
                CinemaSessionRow(session, MovieTicketClickAction(session, movie, theater, context))
            }
            Spacer(Modifier.height(8.dp))
        }
        // Placed after all theater groups, so the report button shows even when sessions is empty.
        TextButton(onClick = onReportError) {
            Icon(
                imageVector = Icons.Default.Flag,
                contentDescription = null,
                tint = FarolTextMuted,
                modifier = Modifier.size(14.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text("Reportar erro", color = FarolTextMuted, fontSize = 12.sp)
        }
    }
}

/**
 * Expanded part of the theater card: the sessions grouped by film (in the order the films first
 * appear), each film's sessions by time, with a ticket button on every session with a ticket URL.
 */
@Composable
fun TheaterSessionList(
    sessions: List<Session>,
    movies: Map<String, Movie>,
    theater: Theater,
    context: Context
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        HorizontalDivider(color = FarolLine, thickness = 1.dp)
        Spacer(Modifier.height(10.dp))
        // An id missing from movies still gets a group headed "Filme"; movieTitle is worked out
        // once per group and passed to every session's click action.
        sessions.groupBy { it.movieId }.forEach { (movieId, movieSessions) ->
            val movieTitle = movies[movieId]?.title ?: "Filme"
            Text(
                text = movieTitle,
                color = FarolTextPrimary,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold
            )
            movieSessions.sortedBy { it.time }.forEach { session ->
                CinemaSessionRow(session, TheaterTicketClickAction(session, movieId, movieTitle, theater, context))
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * One session: time, then audio, room and tech on one line and the price below, and the ticket
 * button when the session has a ticket URL.
 */
@Composable
private fun CinemaSessionRow(session: Session, onTicketClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = session.time,
            color = FarolAccent,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // listOfNotNull drops null fields and the filter drops blank ones: audio "Dublado",
            // room null and tech " " leave only "Dublado"; with nothing left the line is skipped.
            val details = listOfNotNull(session.audio, session.room, session.tech).filter { it.isNotBlank() }
            if (details.isNotEmpty()) {
                Text(details.joinToString(" · "), color = FarolTextSecondary, fontSize = 11.sp)
            }
            val price = formatSessionPrice(session.price)
            if (price != null) {
                // The string comparison also matches a text price reading exactly "Grátis", so
                // either source turns green, while "R$ 12,50" and other text stay muted.
                Text(
                    text = price,
                    color = if (price == "Grátis") FarolSuccess else FarolTextMuted,
                    fontSize = 11.sp
                )
            }
        }
        // isNullOrBlank hides the button for a null, empty or spaces-only ticketUrl, so
        // onTicketClick cannot be reached for those sessions.
        if (!session.ticketUrl.isNullOrBlank()) {
            Spacer(Modifier.width(8.dp))
            // clip comes before background and clickable, so the fill and the ripple both keep the
            // 8dp corners; padding after clickable makes the padded area tappable too.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(FarolAccent)
                    .clickable(onClick = onTicketClick)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.ConfirmationNumber,
                    contentDescription = null,
                    tint = FarolBg,
                    modifier = Modifier.size(14.dp)
                )
                Text("Ingresso", color = FarolBg, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The session price as shown: a number is "Grátis" when zero and "R$ 12,50" otherwise; text is shown
 * as it comes; no price or blank text gives null.
 */
private fun formatSessionPrice(price: Any?): String? = when (price) {
    // Locale.US fixes the dot as decimal separator, which is then swapped for a comma: 12.5 gives
    // "12.50" and then "R$ 12,50", 1234.5 gives "R$ 1234,50" with no grouping, 0 or 0.0 gives
    // "Grátis", "  " gives null and " A partir de 20 " gives "A partir de 20".
    null -> null
    is Number -> if (price.toDouble() == 0.0) "Grátis" else "R$ " + String.format(Locale.US, "%.2f", price.toDouble()).replace('.', ',')
    else -> price.toString().trim().takeIf { it.isNotBlank() }
}
