/*
 * Draws a 16dp bookmark icon whose glyph, spoken description and tint all switch on isBookmarked:
 * a filled Bookmark in FarolAccent when saved, an outlined BookmarkBorder in FarolTextMuted
 * otherwise.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextMuted

@Composable
private fun HighlightBookmarkIcon(isBookmarked: Boolean) {
    // All three properties read the same flag, so the glyph and its accessibility text never
    // disagree.
    Icon(
        imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
        contentDescription = if (isBookmarked) "Remover dos salvos" else "Salvar evento",
        modifier = Modifier.size(16.dp),
        tint = if (isBookmarked) FarolAccent else FarolTextMuted
    )
}
