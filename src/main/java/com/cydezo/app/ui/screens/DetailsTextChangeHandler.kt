/*
 * Stores each new details text and clears the error message, so editing dismisses any error that
 * was showing.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

private class DetailsTextChangeHandler(
    private val detailsText: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        detailsText.value = text
        errorMsg.value = null
    }
}
