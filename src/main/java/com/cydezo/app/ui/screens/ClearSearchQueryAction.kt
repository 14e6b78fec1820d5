/*
 * Invoking it sets the view model's global search query to an empty string.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ClearSearchQueryAction(
    private val viewModel: MainViewModel
) : (() -> Unit) {
    override fun invoke() {
        viewModel.globalSearchQuery.value = ""
    }
}
