/*
 * Callable that sets the view model's tab to EVENTOS.
 */
package com.cydezo.app

import com.cydezo.app.ui.AppTab

internal class OpenEventosTab(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setTab(AppTab.EVENTOS)
    }
}
