/*
 * Action that asks the view model to load events, passing true as its only argument.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class LoadEventsAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadEvents(true)
    }
}
