/*
 * Draws the launch splash frame for an animation owned by the caller: it receives the Animatable,
 * starts nothing itself and only reads its current value when composing. The logo is fitted into a
 * box at most 260 dp wide and 96 dp tall before the scale is applied.
 */
package com.cydezo.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.cydezo.app.ui.theme.FarolBg

/**
 * The launch splash: the full logo, centred on the app's background and scaled by introScale,
 * which MainActivityContent grows from 0 to 1.
 */
@Composable
internal fun IntroSplashContent(introScale: Animatable<Float, AnimationVector1D>) {
    // The box fills the screen with FarolBg whatever the scale, so at values near 0 the screen
    // shows plain background rather than anything behind it.
    Box(
        modifier = Modifier.fillMaxSize().background(FarolBg),
        contentAlignment = Alignment.Center,
    ) {
        // Reading introScale.value here recomposes the logo on every animation frame.
        Image(
            painter = painterResource(id = R.drawable.logo_full),
            contentDescription = "Farol da Cidade",
            modifier = Modifier
                .widthIn(max = 260.dp)
                .height(96.dp)
                .scale(introScale.value),
            contentScale = ContentScale.Fit,
        )
    }
}
