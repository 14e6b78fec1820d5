/*
 * Reports the cinema tab's free-only toggle to analytics as a free filter set to on or off.
 */
package com.cydezo.app.ui

object CinemaFreeOnlyFilterTracker : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Uses the same "free" name as the general filter, told apart only by tab.
        MainViewModel.logFilter(filterType = "free", value = if (enabled) "on" else "off", tab = "cinema")
    }
}
