package com.cydezo.app.ui.screens

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** JS -> Android bridge */
private class MapJsBridge(private val onSelectLocation: (String) -> Unit) {
    /**
     * Volatile since bridge calls run on a WebView thread; starts as an empty JSON object.
     */
    @Volatile var currentStateJson: String = "{}"
    @JavascriptInterface
    fun getMapStateJson(): String = currentStateJson
    @JavascriptInterface
    fun onMarkerClick(locKey: String) {
        // Post the callback to the main thread
        Handler(Looper.getMainLooper()).post { onSelectLocation(locKey) }
    }
}
