/*
 * Renders one movie as a card whose header is built only from the movie's own fields plus counts
 * taken from its sessions. Each optional field (poster, original title, rating, duration, genres)
 * is left out rather than drawn empty when absent. The only state is the local expanded flag: a
 * tap flips it, logs an analytics event when it becomes true, recolours the border and lets
 * AnimatedVisibility show MovieCardExpandedContent below the header. The sessions list, theaters
 * map, context and onReportError are passed straight through to that expanded content.
 */
package com.cydezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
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

/**
 * This card shows one movie with its sessions and opens on tap to show the sessions in detail.
 */
@Composable
fun MovieCardItem(
    movie: Movie,
    sessions: List<Session>,
    theaters: Map<String, Theater>,
    onReportError: () -> Unit
) {
    // Plain remember keeps the open state only while this item stays in composition. It also
    // drives the accent border.
    var expanded by remember { mutableStateOf(false) }
    // The context is read here, in composable scope, because it is handed down to the expanded
    // content.
    val context = LocalContext.current

    // The whole card, header included, is the tap target; there is no separate expand control.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Toggling first means the event fires only when the card opens; collapsing logs
                // nothing, and every reopen logs again.
                expanded = !expanded
                if (expanded) {
                    // movie.id goes into the map unchanged, null included, alongside the title.
                    Analytics.log("movie_open", mapOf(
                        "movie_id" to movie.id,
                        "movie_title" to movie.title
                    ))
                }
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = FarolSurface),
        border = CardDefaults.outlinedCardBorder().copy(
            brush = SolidColor(if (expanded) FarolAccent.copy(alpha = 0.5f) else FarolLine)
        )
    ) {
        // The 14dp padding applies on all sides, and the header row and the expanded content share
        // it, so both line up on the same inner edge.
        Column(modifier = Modifier.padding(14.dp)) {
            // Cabeçalho do card
            Row(modifier = Modifier.fillMaxWidth()) {
                // Poster + info
                if (!movie.poster.isNullOrBlank()) {
                    // Coil loads the poster asynchronously into a fixed 64 by 92 dp slot. Crop
                    // fills the slot and trims whatever does not fit that ratio, so every card's
                    // poster has the same size.
                    AsyncImage(
                        model = movie.poster,
                        contentDescription = movie.title,
                        modifier = Modifier.width(64.dp).height(92.dp).clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                    // The gap exists only with a poster, so text without one starts at the card's
                    // edge.
                    Spacer(modifier = Modifier.width(12.dp))
                }

                // The weight gives the text column whatever width the poster leaves.
                Column(modifier = Modifier.weight(1f)) {
                    // The title has no line limit, so a long title wraps and makes the header
                    // taller.
                    Text(
                        text = movie.title,
                        color = FarolTextPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 20.sp
                    )
                    // Título original (se diferente)
                    if (!movie.originalTitle.isNullOrBlank() && movie.originalTitle != movie.title) {
                        // Shown only when it is non-blank and not exactly equal to the title. The
                        // comparison is case-sensitive, so "Duna" against "DUNA" still shows both.
                        Text(
                            text = movie.originalTitle,
                            color = FarolTextMuted,
                            fontSize = 12.sp
                        )
                    }

                    // This fixed gap stays before the rating and duration row even when that row
                    // ends up empty.
                    Spacer(modifier = Modifier.height(4.dp))

                    // Classificação indicativa e duração
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The badge is dropped entirely for a null or blank rating rather than
                        // drawn empty.
                        if (!movie.rating.isNullOrBlank()) {
                            // Small tinted badge. clip comes before background so the 18 percent
                            // accent fill follows the 4dp corners.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(FarolAccent.copy(alpha = 0.18f))
                                    .padding(horizontal = 5.dp, vertical = 1.dp)
                            ) {
                                // The isNullOrBlank check above smart-casts movie.rating, so it
                                // can be passed here as a non-null String.
                                Text(
                                    text = movie.rating,
                                    color = FarolAccent,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        // Only null hides the duration; a zero value is still shown, as "0 min".
                        if (movie.duration != null) {
                            // removeSuffix drops a trailing .0 from the printed number. A value
                            // printed as 120.0 shows as 120 min, while 95.5 stays 95.5 min.
                            Text(
                                text = "\u23F1\uFE0F ${movie.duration.toString().removeSuffix(".0")} min",
                                color = FarolTextSecondary,
                                fontSize = 11.sp
                            )
                        }
                    }

                    // Gêneros
                    if (movie.genres.isNotEmpty()) {
                        // The spacer sits inside the genres check, so a movie with no genres gets
                        // no extra gap.
                        Spacer(modifier = Modifier.height(2.dp))
                        // Genres stay on one line and end in an ellipsis when too long.
                        Text(
                            text = movie.genres.joinToString(" · "),
                            color = FarolTextMuted,
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    Spacer(modifier = Modifier.height(4.dp))
                    // Theaters are counted by distinct id. Sessions in theaters A, A and B give "2
                    // salas · 3 sessões". An empty list gives "0 salas · 0 sessões".
                    val theatersCount = sessions.map { it.theaterId }.distinct().size
                    // Both numbers come from the sessions parameter alone; the theaters map is not
                    // consulted for this line.
                    Text(
                        text = "$theatersCount salas · ${sessions.size} sessões",
                        color = FarolAccent,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Expandido: sessões
            AnimatedVisibility(visible = expanded) {
                // Animates in and out as expanded changes, and receives the same sessions list the
                // counts above were taken from.
                MovieCardExpandedContent(movie, sessions, theaters, context, onReportError)
            }
        }
    }
}
