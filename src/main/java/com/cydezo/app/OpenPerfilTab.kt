/*
 * Callable that sets the view model's tab to PERFIL.
 */
package com.cydezo.app

import com.cydezo.app.ui.AppTab

internal class OpenPerfilTab(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setTab(AppTab.PERFIL)
    }
}
