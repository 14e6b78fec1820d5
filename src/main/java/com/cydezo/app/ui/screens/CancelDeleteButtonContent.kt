/*
 * Row content for a cancel button: a single label in the secondary text color.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.cydezo.app.ui.theme.FarolTextSecondary

internal val cancelDeleteButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar", color = FarolTextSecondary) }
