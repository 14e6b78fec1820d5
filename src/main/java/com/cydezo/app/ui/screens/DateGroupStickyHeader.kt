/*
 * Renders one uppercase date heading whose text comes from formatDateHeaderClean, in accent color
 * with wide letter spacing over the screen background.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg

/**
 * The sticky date header of the event lists (Events tab and search): the day of a "yyyy-MM-dd"
 * date in words ("Hoje", "Amanhã", else weekday and date). The opaque background hides the cards
 * that scroll under it.
 */
@Composable
fun DateGroupStickyHeader(dateStr: String) {
    // Keyed on dateStr, so the label is formatted again only when the date changes, not on every
    // recomposition.
    val label = remember(dateStr) { formatDateHeaderClean(dateStr) }
    // Kotlin's uppercase() is locale-invariant, so "Amanhã" becomes "AMANHÃ" on any device.
    Text(
        text = label.uppercase(),
        modifier = Modifier
            .fillMaxWidth()
            .background(FarolBg)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = FarolAccent,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp
    )
}
