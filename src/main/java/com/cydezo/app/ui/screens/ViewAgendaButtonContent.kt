/*
 * Row content for an agenda link button: one accent-colored 13 sp label whose arrow is part of the
 * string.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolAccent

internal val viewAgendaButtonContent: @Composable RowScope.() -> Unit = { Text(text = "Ver Minha Agenda ➔", color = FarolAccent, fontSize = 13.sp) }
