/*
 * Callable that sets the view model's tab to CINEMA.
 */
package com.cydezo.app

import com.cydezo.app.ui.AppTab

internal class OpenCinemaTab(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.setTab(AppTab.CINEMA)
    }
}
