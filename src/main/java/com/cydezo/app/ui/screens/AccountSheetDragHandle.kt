/*
 * Supplies a bottom sheet drag handle lambda, tinted with the theme's FarolLine color instead of
 * the Material default.
 */
package com.cydezo.app.ui.screens

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

import com.cydezo.app.ui.theme.FarolLine

@OptIn(ExperimentalMaterial3Api::class)
internal val accountSheetDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = FarolLine) }
