package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each property holds one composable lambda built once and shared, so every use gets the same
 * instance. A property's number does not match its source object: lambda17 reads
 * ComposableSingletonsAccountBottomSheetKt9.content, while lambda1 reads accountSheetDragHandle
 * (AccountSheetDragHandle.kt). Look up the mapping
 * here rather than inferring it from names.
 */
internal object ComposableSingletonsAccountBottomSheetKt {
    /**
     * RowScope.() -> Unit values fit only slots that supply a RowScope receiver, such as a
     * Material Button's content.
     */
    val lambda17: @Composable RowScope.() -> Unit = ComposableSingletonsAccountBottomSheetKt9.content

    val lambda10: @Composable () -> Unit = deleteAccountDialogTitle

    val lambda12: @Composable () -> Unit = ComposableSingletonsAccountBottomSheetKt4.content

    val lambda8: @Composable RowScope.() -> Unit = confirmDeleteButtonContent

    val lambda14: @Composable () -> Unit = ComposableSingletonsAccountBottomSheetKt6.content

    val lambda6: @Composable RowScope.() -> Unit = logoutButtonContent

    val lambda16: @Composable RowScope.() -> Unit = ComposableSingletonsAccountBottomSheetKt8.content

    val lambda4: @Composable RowScope.() -> Unit = adminFeedbackButtonContent

    val lambda2: @Composable RowScope.() -> Unit = viewAgendaButtonContent

    val lambda15: @Composable RowScope.() -> Unit = ComposableSingletonsAccountBottomSheetKt7.content

    val lambda9: @Composable RowScope.() -> Unit = cancelDeleteButtonContent

    val lambda13: @Composable () -> Unit = ComposableSingletonsAccountBottomSheetKt5.content

    val lambda5: @Composable RowScope.() -> Unit = adminEventsPanelButtonContent

    val lambda1: @Composable () -> Unit = accountSheetDragHandle

    val lambda3: @Composable RowScope.() -> Unit = restoreAllButtonContent

    val lambda7: @Composable RowScope.() -> Unit = deleteAccountButtonContent

    val lambda11: @Composable () -> Unit = ComposableSingletonsAccountBottomSheetKt3.content
}
