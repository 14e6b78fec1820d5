/*
 * Provides the row content for a logout button: an auto-mirrored logout icon, an 8 dp gap and a
 * bold label.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Neither the icon nor the text sets a color, so both follow the enclosing button's content color.
 * The AutoMirrored icon flips in right-to-left layouts.
 */
internal val logoutButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Sair da Conta", fontWeight = FontWeight.Bold) }
