// Stand-in for Google Mobile Ads' interstitials (com.google.android.gms.ads.interstitial), which no
// registry serves. A load fills at once; show() ends at once through onAdDismissedFullScreenContent.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * The dismissal callback runs inside this call, before show returns, whereas the real SDK
     * calls it later, after the user closes the ad.
     */
    fun show(activity: Activity) {
        shownCount++
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /** How many interstitials were shown in this process, so that a run can tell one was. */
        var shownCount = 0

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            callback.onAdLoaded(InterstitialAd(adUnitId))
    }
}
