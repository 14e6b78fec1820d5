package com.cydezo.app.ui

object MainViewModelTrackFilterChanges8 : (Float) -> Unit {
    override fun invoke(radius: Float) {
        // The radius is sent as the raw Float, unlike the string values elsewhere.
        trackFilterChangesFilter(name = "nearby_radius", value = radius)
    }
}
