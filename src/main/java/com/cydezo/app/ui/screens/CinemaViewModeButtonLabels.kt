/*
 * Two bold 12.sp button labels, "Por Filme" and "Por Cinema", kept in one object as shared
 * lambdas.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * No color is set, so each label takes the content color of its button.
 */
object CinemaViewModeButtonLabels {
    /**
     * maxLines = 1 keeps each label on a single line, so longer text is cut rather than wrapped.
     */
    internal val byMovieLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Por Filme",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }

    /**
     * Same style as byMovieLabel, so the two buttons match.
     */
    internal val byTheaterLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Por Cinema",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
