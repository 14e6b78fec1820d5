/*
 * Wraps a platform AdView in Compose: the factory builds and loads the banner once, and a
 * full-width Box centres it with vertical padding.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * A banner ad strip between list items: one AdView of the standard banner size, loaded once when
 * the view is created, centred across the width.
 */
@Composable
fun EventStripAdBanner(
    adUnitId: String = "ca-app-pub-0000000000000000/0000000000",
    verticalPadding: Dp = 12.dp
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = verticalPadding),
        contentAlignment = Alignment.Center
    ) {
        // With no update block, recomposition never reloads the ad, and a changed adUnitId does
        // not reach a view that already exists.
        AndroidView(
            factory = { context ->
                AdView(context).apply {
                    // Size and unit id are set before loadAd, which needs both.
                    setAdSize(AdSize.BANNER)
                    this.adUnitId = adUnitId
                    loadAd(AdRequest.Builder().build())
                }
            }
        )
    }
}
