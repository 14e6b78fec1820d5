/*
 * Function object that passes each call straight to the given save callback.
 */
package com.cydezo.app.ui.screens

internal class SaveForAnotherDayAction(
    private val onSaveForAnotherDay: () -> Unit,
) : () -> Unit {
    override fun invoke() = onSaveForAnotherDay()
}
