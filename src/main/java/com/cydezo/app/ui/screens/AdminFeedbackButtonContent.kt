/*
 * Provides the row content for an admin feedback button: an accent-tinted feedback icon, an 8 dp
 * gap and a bold 12.5 sp label, laid out in the button's RowScope.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolAccent

/**
 * The label has no explicit color, so it takes the enclosing button's content color while the icon
 * stays FarolAccent. The null content description leaves the text as the only announced label.
 */
internal val adminFeedbackButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Feedback, contentDescription = null, modifier = Modifier.size(16.dp), tint = FarolAccent)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Enviar Feedback Geral (Admin)", fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
