/*
 * Reports the kids-only toggle to analytics through MainViewModel.logFilter under the kids filter.
 */
package com.cydezo.app.ui

object KidsOnlyFilterTracker : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Boolean toggles are sent as "on"/"off" strings, not true/false.
        MainViewModel.logFilter(filterType = "kids", value = if (enabled) "on" else "off")
    }
}
