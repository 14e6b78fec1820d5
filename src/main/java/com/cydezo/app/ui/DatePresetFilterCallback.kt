package com.cydezo.app.ui

internal object DatePresetFilterCallback : (String) -> Unit {
    /**
     * Forwards the chosen preset to trackFilter under the date_preset key.
     */
    override fun invoke(preset: String) = trackFilter("date_preset", preset)
}
