/*
 * A no-argument callback that opens the account sheet by setting showAccountSheet to true.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ShowAccountSheetAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.showAccountSheet.value = true
    }
}
