/*
 * Draws the theaters section heading for a lazy list: a small spacer, then a bold, accent-colored
 * label showing how many theaters matched.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydezo.app.data.model.Theater
import com.cydezo.app.ui.theme.FarolAccent

class TheaterSectionHeader(
    private val matchingTheaters: List<Theater>,
) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "SALAS DE CINEMA (${matchingTheaters.size})",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = FarolAccent,
            letterSpacing = 0.8.sp,
        )
    }
}
