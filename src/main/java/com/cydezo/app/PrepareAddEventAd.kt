package com.cydezo.app

import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.AppTab
import kotlinx.coroutines.delay

internal suspend fun prepareAddEventAd(
    activity: MainActivity,
    isPreparingAd: MutableState<Boolean>,
    showAddEventPrompt: MutableState<Boolean>,
) {
    // Acts only once preparing is requested. Without a cached ad it waits 900 ms, then goes on
    // with or without one.
    if (!isPreparingAd.value) return
    if (activity.addEventInterstitialAd == null) {
        activity.preloadAddEventInterstitialAd()
        // Give the ad a short moment to load before going on without it.
        delay(900)
    }
    // Both flags clear before showing, so the prompt closes whether or not an ad appears.
    isPreparingAd.value = false
    showAddEventPrompt.value = false
    activity.showAdThenOpenAddEvent {
        activity.viewModel.setTab(AppTab.ADD_EVENT)
    }
}
