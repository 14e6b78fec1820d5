/*
 * Callable that sets the view model's tab to BUSCA.
 */
package com.cydezo.app

import com.cydezo.app.ui.AppTab

internal class OpenBuscaTab(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setTab(AppTab.BUSCA)
    }
}
