/*
 * Holds the fixed composable pieces that AddEventScreen reads: the close icon, the two
 * success-state button labels, and a placeholder and a leading icon for each of the title, venue
 * and link fields. Labels carry a RowScope receiver for button content, while placeholders and
 * icons are plain lambdas for text-field slots.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * Each val is set once when this object first loads, so every use shares the same lambda instance
 * instead of building a new one.
 */
object AddEventScreenSlots {
    /**
     * Points at AddEventCloseIcon.content, so both references are the same lambda.
     */
    internal val closeIcon: @Composable () -> Unit = AddEventCloseIcon.content

    /**
     * The RowScope receiver means this content can only be used inside a Row-scoped slot, such as
     * a button's content.
     */
    internal val sendAnotherEventLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Enviar outro evento",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Secondary color and SemiBold make this the weaker choice next to the white, bold
     * send-another label on the accent button.
     */
    internal val backToEventsLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Voltar para Eventos",
            color = FarolTextSecondary,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Muted 13.sp example titles, shown only while the field is empty.
     */
    internal val titlePlaceholder: @Composable () -> Unit = {
        Text(
            "Ex: Show de Jazz, Peça de Teatro, Exposição...",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val titleIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Event,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = FarolAccent
        )
    }

    /**
     * Example venues in the same muted style as the title hint.
     */
    internal val venuePlaceholder: @Composable () -> Unit = {
        Text(
            "Ex: Sesc Pompeia, Casa Natura, Teatro Oficina...",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }

    /**
     * Same 19dp decorative accent icon as titleIcon, with Place drawn instead.
     */
    internal val venueIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Place,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = FarolAccent
        )
    }

    /**
     * Sample link text in muted 13.sp, styled like the other two "Ex:" hints.
     */
    internal val ticketUrlPlaceholder: @Composable () -> Unit = {
        Text(
            text = "https://...",
            color = FarolTextMuted,
            fontSize = 13.sp
        )
    }

    /**
     * Same 19dp decorative accent icon as titleIcon, with Link drawn instead.
     */
    internal val ticketUrlIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Link,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = FarolAccent
        )
    }
}
