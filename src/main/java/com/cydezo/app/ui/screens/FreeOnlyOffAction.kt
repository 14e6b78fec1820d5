/*
 * Action that turns off the free-only filter by setting the view model's isFreeOnly flag to false.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class FreeOnlyOffAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.isFreeOnly.value = false
    }
}
