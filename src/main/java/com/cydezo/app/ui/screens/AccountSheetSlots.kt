/*
 * Collects the composable pieces of the account sheet into one object, each property pointing at a
 * lambda or object member declared in this package, so callers pass AccountSheetSlots members
 * instead of building content inline. Properties typed RowScope.() -> Unit are button contents,
 * and the plain () -> Unit ones serve the text-field placeholders, the dialog title, the warning
 * text and the drag handle.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each property holds one composable lambda built once and shared, so every use gets the same
 * instance.
 */
internal object AccountSheetSlots {
    /**
     * RowScope.() -> Unit values fit only slots that supply a RowScope receiver, such as a
     * Material Button's content.
     */
    val termsButtonSlot: @Composable RowScope.() -> Unit = TermsButtonContent.content

    /**
     * Has no RowScope receiver, so it fits a plain slot such as a dialog title rather than button
     * content.
     */
    val deleteAccountDialogTitleSlot: @Composable () -> Unit = deleteAccountDialogTitle

    val nameFieldPlaceholderSlot: @Composable () -> Unit = NameFieldPlaceholder.content

    val confirmDeleteButtonSlot: @Composable RowScope.() -> Unit = confirmDeleteButtonContent

    val passwordFieldPlaceholderSlot: @Composable () -> Unit = PasswordFieldPlaceholder.content

    val logoutButtonSlot: @Composable RowScope.() -> Unit = logoutButtonContent

    val privacyPolicyButtonSlot: @Composable RowScope.() -> Unit = PrivacyPolicyButtonContent.content

    val adminFeedbackButtonSlot: @Composable RowScope.() -> Unit = adminFeedbackButtonContent

    val viewAgendaButtonSlot: @Composable RowScope.() -> Unit = viewAgendaButtonContent

    val forgotPasswordButtonSlot: @Composable RowScope.() -> Unit = ForgotPasswordButtonContent.content

    val cancelDeleteButtonSlot: @Composable RowScope.() -> Unit = cancelDeleteButtonContent

    val emailFieldPlaceholderSlot: @Composable () -> Unit = EmailFieldPlaceholder.content

    val adminEventsPanelButtonSlot: @Composable RowScope.() -> Unit = adminEventsPanelButtonContent

    /**
     * The same lambda as accountSheetDragHandle, which passes FarolLine as the handle color.
     */
    val dragHandleSlot: @Composable () -> Unit = accountSheetDragHandle

    val restoreAllButtonSlot: @Composable RowScope.() -> Unit = restoreAllButtonContent

    val deleteAccountButtonSlot: @Composable RowScope.() -> Unit = deleteAccountButtonContent

    val deleteAccountWarningSlot: @Composable () -> Unit = DeleteAccountWarningText.content
}
