package com.cydezo.app.ui.screens

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** JS -> Android bridge */
private class MapJsBridge(private val onSelectLocation: (String) -> Unit) {
    /**
     * Volatile since bridge calls run on a WebView thread; starts as an empty JSON object.
     */
    @Volatile var currentStateJson: String = "{}"
    @JavascriptInterface
    fun getMapStateJson(): String = currentStateJson
    @JavascriptInterface
    fun onMarkerClick(placeKey: String) {
        // Post the callback to the main thread
        Handler(Looper.getMainLooper()).post { onSelectLocation(placeKey) }
    }
}

/**
 * The Events tab's map mode: a WebView with the plain page in assets/events_map.html, which reads
 * mapStateJson through the bridge (window name FarolMap) and calls onSelectLocation with the
 * tapped place's key. Nothing is fetched from the network.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun EventsMapView(
    mapStateJson: String,
    onSelectLocation: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val currentOnSelect by rememberUpdatedState(onSelectLocation)
    val bridge = remember { MapJsBridge { key -> currentOnSelect(key) } }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            bridge.currentStateJson = mapStateJson
            WebView(context).apply {
                settings.javaScriptEnabled = true
                addJavascriptInterface(bridge, "FarolMap")
                loadUrl("file:///android_asset/events_map.html")
            }
        },
        update = { webView ->
            // A new state redraws the markers; the page reads it back through getMapStateJson.
            if (bridge.currentStateJson != mapStateJson) {
                bridge.currentStateJson = mapStateJson
                webView.evaluateJavascript("window.renderMap && renderMap()", null)
            }
        },
    )
}
