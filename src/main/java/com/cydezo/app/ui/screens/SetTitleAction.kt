package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetTitleAction(
    private val titleDelegate: MutableState<String>,
    private val errorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    /**
     * Editing the title clears any error left from a failed submit.
     */
    override fun invoke(value: String) {
        titleDelegate.value = value
        errorMessageDelegate.value = null
    }
}
