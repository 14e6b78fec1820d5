/*
 * Stores edited title text and clears errorMessage, so any earlier error disappears on the next
 * keystroke.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetTitleAction(
    private val title: MutableState<String>,
    private val errorMessage: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
        errorMessage.value = null
    }
}
