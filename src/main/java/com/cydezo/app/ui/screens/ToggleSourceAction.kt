/*
 * Action bound to one source id that asks the view model to toggle the filter for that source.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ToggleSourceAction(private val viewModel: MainViewModel, private val srcId: String) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSourceFilter(srcId)
    }
}
