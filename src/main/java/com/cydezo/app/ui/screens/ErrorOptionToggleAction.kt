package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState

class ErrorOptionToggleAction(private val isSelected: Boolean, private val key: String, private val selectedErrors: MutableState<Set<String>>, private val errorMsg: MutableState<String?>) : () -> Unit {

    // Toggles the error option in the selection and clears any shown error message
    override fun invoke() {
        // isSelected is fixed when this is built, so repeated calls keep removing or keep adding
        // instead of alternating.
        selectedErrors.value = if (isSelected) (selectedErrors.value - key) else (selectedErrors.value + key)
        errorMsg.value = null
    }
}
