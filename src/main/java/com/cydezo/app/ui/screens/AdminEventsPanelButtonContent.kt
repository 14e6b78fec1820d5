/*
 * Provides the row content for an admin events-panel button: an accent-tinted dashboard icon, a
 * fixed gap and a bold 12.5 sp label, laid out inside the RowScope the button supplies.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolAccent

/**
 * The icon's content description is null, so accessibility services skip it and the text alone
 * carries the meaning. The 16 dp icon plus 8 dp spacer sets the gap before the label.
 */
internal val adminEventsPanelButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Dashboard, contentDescription = null, modifier = Modifier.size(16.dp), tint = FarolAccent)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Painel de Novos Eventos (Admin)", fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
