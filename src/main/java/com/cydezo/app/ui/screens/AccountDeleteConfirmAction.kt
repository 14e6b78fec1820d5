/*
 * A no-argument callback that hides the delete confirmation, then calls the view model's account
 * deletion.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.MainViewModel

/** Fecha a confirmação e exclui a conta. */
class AccountDeleteConfirmAction(private val viewModel: MainViewModel, private val showDeleteConfirm: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        // Cleared first, so the flag resets even if deleteAccount throws.
        showDeleteConfirm.value = false
        viewModel.deleteAccount()
    }
}
