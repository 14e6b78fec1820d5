/*
 * Selection action bound to one strip item; it sets the view model's date preset to that item's
 * preset key.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class QuickDateStripSelect(private val viewModel: MainViewModel, private val item: QuickDateStripItem) : () -> Unit {
    override fun invoke() {
        viewModel.selectedDatePreset.value = item.presetKey
    }
}
