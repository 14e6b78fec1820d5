/*
 * Action that switches the view model's feed mode to the literal string "all".
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ShowAllFeedAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.feedMode.value = "all"
    }
}
