/*
 * Action that turns off the kids-only filter by setting the view model's isKidsOnly flag to false.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class KidsOnlyOffAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.isKidsOnly.value = false
    }
}
