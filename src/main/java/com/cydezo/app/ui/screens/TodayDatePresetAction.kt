/*
 * Action that sets the view model's selected date preset to the fixed label "Hoje".
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class TodayDatePresetAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.selectedDatePreset.value = "Hoje"
    }
}
