/*
 * Action that forwards directly to the view model's resetEventFilters call and adds no extra
 * logic.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ResetFiltersAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resetEventFilters()
    }
}
