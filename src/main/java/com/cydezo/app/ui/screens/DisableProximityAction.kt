/*
 * Action that forwards to the view model's disableProximity call and adds no logic of its own.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class DisableProximityAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.disableProximity()
    }
}
