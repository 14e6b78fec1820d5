/*
 * Stores each edited details text in shared Compose state and clears any shown error message.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

class DetailsChangeAction(private val detailsText: MutableState<String>, private val errorMsg: MutableState<String?>) : (String) -> Unit {

    override fun invoke(text: String) {
        detailsText.value = text
        // Any edit dismisses a stale error.
        errorMsg.value = null
    }
}
