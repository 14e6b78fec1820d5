/*
 * A no-argument callback that hides the delete confirmation by setting the shared flag to false,
 * without deleting anything.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

class AccountDeleteDismissAction(private val showDeleteConfirm: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showDeleteConfirm.value = false
    }
}
