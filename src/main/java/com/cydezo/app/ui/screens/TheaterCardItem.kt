/*
 * Draws one theater as a card whose header shows the name, an optional neighborhood and zone line,
 * an optional address, and a summary of distinct films and sessions. A single local expanded flag
 * drives the border color, the arrow icon and the animated session list at the same time, and a
 * tap anywhere on the card flips it. The session list is handed off to TheaterSessionList, which
 * receives the same sessions, the movie map, the theater and the context read here. Nothing else
 * is computed from the sessions except the two counts in the header.
 */
package com.cydezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.model.Session
import com.cydezo.app.data.model.Theater
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary

// Theater card on the cinema screen: header, neighborhood and address,
// session summary, and an expandable list of sessions.
@Composable
fun TheaterCardItem(
    theater: Theater,
    sessions: List<Session>,
    movies: Map<String, Movie>,
) {
    // Held with plain remember, so the card starts collapsed again whenever this composition is
    // recreated.
    var expanded by remember { mutableStateOf(false) }
    // Read here because composition locals are only available inside a composable, then handed to
    // the session list.
    val context = LocalContext.current

    // The whole card is the tap target, and its border switches to the half-transparent accent
    // color while expanded.
    Card(
        modifier = Modifier.fillMaxWidth().clickable {
            // Each tap inverts the flag, so a second tap folds the card back. Because the border,
            // the icon and AnimatedVisibility all read this one state, they change together on the
            // next recomposition.
            expanded = !expanded
            // The flag is flipped before this check, so the event is logged only when the card
            // opens, never when it collapses.
            if (expanded) Analytics.log("theater_open", mapOf("theater" to theater.name))
        },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = FarolSurface),
        border = CardDefaults.outlinedCardBorder(enabled = false).copy(
            brush = SolidColor(
                if (expanded) FarolAccent.copy(alpha = 0.5f) else FarolLine
            )
        ),
    ) {
        // The 14 dp padding surrounds both the header and the expanded list, so the list starts at
        // the same inset as the header text.
        Column(modifier = Modifier.padding(14.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight makes the text column take the remaining width, which keeps the arrow
                // icon pinned to the end.
                Column(modifier = Modifier.weight(1f)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The name is printed as given, with no blank check, unlike the optional
                        // lines below it.
                        Text(
                            text = theater.name,
                            color = FarolTextPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // The zone is appended only when the neighborhood is also non-blank, so a zone
                    // on its own is never shown.
                    if (!theater.neighborhood.isNullOrBlank()) {
                        // For example, a neighborhood of "Centro" and a zone of "Sul" render as
                        // "Centro · Sul". With a null or blank zone the line reads just "Centro".
                        Text(
                            text = theater.neighborhood + if (!theater.zone.isNullOrBlank()) " · ${theater.zone}" else "",
                            color = FarolTextMuted,
                            fontSize = 12.sp,
                        )
                    }
                    // A null or blank address drops the line entirely, so no empty row takes up
                    // space.
                    if (!theater.address.isNullOrBlank()) {
                        Text(
                            text = theater.address,
                            color = FarolTextSecondary,
                            fontSize = 11.sp,
                        )
                    }
                    // This gap is always drawn, even when neither the neighborhood nor the address
                    // line appears, so the counts line never touches the name.
                    Spacer(Modifier.height(4.dp))
                    // Counts distinct movie ids, so 3 sessions of one film and 1 of another read
                    // "2 filmes · 4 sessões"; an empty list reads "0 filmes · 0 sessões".
                    val movieCount = sessions.map { it.movieId }.distinct().size
                    // This is the plain list size, so two entries for the same film at the same
                    // theater count as two sessions.
                    val sessionCount = sessions.size
                    Text(
                        text = "$movieCount filmes · $sessionCount sessões",
                        color = FarolAccent,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // Shows ExpandLess while open and ExpandMore while closed. It reads the same flag
                // as the border, so the two always agree.
                Icon(
                    imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = null,
                    tint = FarolTextMuted,
                )
            }

            // Expanded: session list
            AnimatedVisibility(visible = expanded) {
                // The session list is composed only while visible and is removed after the exit
                // animation ends.
                TheaterSessionList(sessions = sessions, movies = movies, theater = theater, context = context)
            }
        }
    }
}
