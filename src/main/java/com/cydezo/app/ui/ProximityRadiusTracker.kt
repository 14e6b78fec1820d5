/*
 * Reports each chosen proximity radius to analytics as a nearby_radius filter change.
 */
package com.cydezo.app.ui

object ProximityRadiusTracker : (Float) -> Unit {
    override fun invoke(radius: Float) {
        // The radius is passed as the raw Float; logFilter logs it as text like the other values.
        MainViewModel.logFilter(filterType = "nearby_radius", value = radius)
    }
}
