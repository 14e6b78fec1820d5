/*
 * Row content for a delete-confirmation button: a bold label whose white color is fixed, so it
 * ignores the button's content color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val confirmDeleteButtonContent: @Composable RowScope.() -> Unit = { Text("Sim, Excluir Tudo", color = Color.White, fontWeight = FontWeight.Bold) }
