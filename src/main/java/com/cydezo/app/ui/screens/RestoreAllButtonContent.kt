/*
 * Row content for a small restore button: one 11.5 sp label, colored by the button's content
 * color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val restoreAllButtonContent: @Composable RowScope.() -> Unit = { Text(text = "Restaurar todos", fontSize = 11.5.sp) }
