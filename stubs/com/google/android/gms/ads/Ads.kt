// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves: only the
// classes and members the app calls. Nothing is fetched and no ad is shown; a load always fills.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

object MobileAds {
    /** Initialization has nothing to start here: the listener is told at once. */
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
    }
}

/** The banner view: an empty box of the banner's size that records what it was asked to load. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var bannerSize: AdSize? = null
        private set
    var loadedRequest: AdRequest? = null
        private set

    /**
     * Calling this again just replaces the size here, whereas the real AdView throws
     * IllegalStateException once a size has been set.
     */
    fun setAdSize(size: AdSize) { bannerSize = size }
    fun loadAd(request: AdRequest) { loadedRequest = request }
}
