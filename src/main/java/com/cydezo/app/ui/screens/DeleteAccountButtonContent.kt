/*
 * Provides the row content for an account-deletion button: a delete-forever icon, a 6 dp gap and a
 * 12 sp label, all drawn in the muted text color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextMuted

/**
 * Both the icon tint and the text color are set to FarolTextMuted explicitly, overriding the
 * button's content color. The 6 dp spacer is narrower than the 8 dp used in the admin buttons.
 */
internal val deleteAccountButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.DeleteForever, contentDescription = null, modifier = Modifier.size(16.dp), tint = FarolTextMuted)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("Excluir Minha Conta e Dados (LGPD)", color = FarolTextMuted, fontSize = 12.sp) }
