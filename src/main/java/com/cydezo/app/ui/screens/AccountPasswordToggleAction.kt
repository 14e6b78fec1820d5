/*
 * A no-argument callback that flips the shared password visibility flag; each call inverts it, so
 * two calls restore it.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

class AccountPasswordToggleAction(private val passwordVisible: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
