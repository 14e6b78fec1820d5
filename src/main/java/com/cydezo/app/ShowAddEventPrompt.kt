package com.cydezo.app

import androidx.compose.runtime.MutableState

internal class ShowAddEventPrompt(
    private val activity: MainActivity,
    private val showAddEventPrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Starts loading early so an ad may be ready once the prompt is accepted.
        activity.preloadAddEventInterstitialAd()
        showAddEventPrompt.value = true
    }
}
