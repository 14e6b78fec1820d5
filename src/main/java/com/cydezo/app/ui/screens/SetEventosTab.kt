/*
 * A no-argument callback that switches the view model to the EVENTOS tab.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.MainViewModel

internal class SetEventosTab(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.setTab(AppTab.EVENTOS)
}
