/*
 * Opens the account sheet on the "signup" auth tab, writing authTab before showAccountSheet is set
 * to true.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class SignupAccountAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.authTab.value = "signup"
        viewModel.showAccountSheet.value = true
    }
}
