/*
 * Stateless date chip. It draws itself from label and selected and only reports taps through
 * onClick, so the caller owns which pill is selected and must pass the new value for the look to
 * change.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * One date pill of the cinema screen's date row: filled with the accent color when selected,
 * outlined otherwise. A tap calls onClick.
 */
@Composable
fun QuickDatePill(label: String, selected: Boolean, onClick: () -> Unit) {
    // One shape is shared by clip and border, so the fill and the outline follow the same 16dp
    // corners.
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here. clip comes before background and clickable so the fill and
    // ripple stay inside the rounded shape, and padding comes after clickable so the padded area
    // is tappable too.
    Box(
        modifier = Modifier
            .height(32.dp)
            .clip(shape)
            .background(if (selected) FarolAccent else FarolSurface)
            .border(1.dp, if (selected) FarolAccent else FarolLine, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // Kept to one line so the fixed 32dp height never has to grow.
        Text(
            text = label,
            color = if (selected) FarolBg else FarolTextSecondary,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1
        )
    }
}
