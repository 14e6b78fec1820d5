package com.cydezo.app.ui.screens

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

import com.cydezo.app.ui.theme.FarolLine

/**
 * Replaces the default drag handle color with the theme line color.
 */
internal val accountSheetDragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle(color = FarolLine) }
