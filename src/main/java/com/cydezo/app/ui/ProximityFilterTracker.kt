/*
 * Reports to analytics whether the nearby filter was turned on or off.
 */
package com.cydezo.app.ui

object ProximityFilterTracker : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Only the toggle is sent here; the radius is tracked separately as nearby_radius.
        MainViewModel.logFilter(filterType = "nearby", value = if (enabled) "on" else "off")
    }
}
