/*
 * Hosts the Compose UI and keeps one interstitial ad cached for the add-event flow. A preload
 * starts once the ads SDK has initialized. Showing the cached ad clears it and preloads the next
 * one. The caller's callback runs whether the ad is dismissed, fails to show, or was never loaded.
 * The loading flag and the cached ad together keep at most one load in flight.
 */
package com.cydezo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolDaCidadeTheme
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class MainActivity : ComponentActivity() {
    internal val viewModel: MainViewModel by viewModels()
    /**
     * Cached ad ready to show; null until a load succeeds, and null again after it is shown or
     * fails.
     */
    internal var addEventInterstitialAd: InterstitialAd? = null
    /**
     * True while a load is pending, so repeated preload calls don't start another.
     */
    private var isInterstitialLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preload waits for SDK initialization to finish.
        MobileAds.initialize(this) {
            preloadAddEventInterstitialAd()
        }
        setContent {
            FarolDaCidadeTheme { AppContent(activityRef = this) }
        }
    }

    internal fun preloadAddEventInterstitialAd() {
        if (addEventInterstitialAd != null || isInterstitialLoading) return
        isInterstitialLoading = true
        InterstitialAd.load(
            this,
            ADD_EVENT_INTERSTITIAL_AD_UNIT_ID,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    addEventInterstitialAd = ad
                    isInterstitialLoading = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    addEventInterstitialAd = null
                    isInterstitialLoading = false
                }
            },
        )
    }

    /**
     * onDone runs after the ad closes, after it fails to show, or at once when no ad is cached.
     */
    internal fun showAdThenOpenAddEvent(onDone: () -> Unit) {
        val ad = addEventInterstitialAd
        if (ad != null) {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    addEventInterstitialAd = null
                    preloadAddEventInterstitialAd()
                    onDone()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    addEventInterstitialAd = null
                    preloadAddEventInterstitialAd()
                    onDone()
                }
            }
            ad.show(this)
        } else {
            preloadAddEventInterstitialAd()
            onDone()
        }
    }

    companion object {
        const val ADD_EVENT_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }
}
