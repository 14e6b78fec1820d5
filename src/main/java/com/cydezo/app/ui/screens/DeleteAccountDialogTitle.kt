/*
 * Dialog title composable with no receiver, so it fits a plain @Composable () -> Unit slot; bold
 * 17 sp in the primary text color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.cydezo.app.ui.theme.FarolTextPrimary

internal val deleteAccountDialogTitle: @Composable () -> Unit = { Text("Excluir Conta Definitivamente?", color = FarolTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold) }
