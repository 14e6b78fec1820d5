/*
 * Reports the general free-only toggle to analytics as an on or off value.
 */
package com.cydezo.app.ui

object FreeOnlyFilterTracker : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Same "free" event as the cinema one, but without the cinema tab.
        MainViewModel.logFilter(filterType = "free", value = if (enabled) "on" else "off")
    }
}
