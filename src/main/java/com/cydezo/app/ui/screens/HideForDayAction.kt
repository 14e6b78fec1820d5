/*
 * Wraps a caller-supplied callback as a function object and runs it unchanged each time.
 */
package com.cydezo.app.ui.screens

internal class HideForDayAction(private val onHideForDay: () -> Unit) : () -> Unit {
    override fun invoke() {
        onHideForDay()
    }
}
