package com.cydezo.app.ui

internal object DatePresetFilterCallback : (String) -> Unit {
    /**
     * Forwards the chosen preset to MainViewModel.logFilter under the date_preset key.
     */
    override fun invoke(preset: String) = MainViewModel.logFilter("date_preset", preset)
}
