/*
 * Draws a 17 dp bookmark icon whose glyph, tint and spoken description all depend on one flag:
 * filled and accent-tinted when set, outlined and muted when not.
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

internal class BookmarkIconContent(private val isBookmarked: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The description names the action a tap would take, removing or saving, rather than the
        // current state.
        Icon(
            imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
            contentDescription = if (isBookmarked) "Remover da Minha Agenda" else "Salvar na Minha Agenda",
            modifier = Modifier.size(17.dp),
            tint = if (isBookmarked) FarolAccent else FarolTextMuted
        )
    }
}
