/*
 * Fades the logo in over 650 ms, holds three seconds, then clears the flag that shows the splash.
 */
package com.cydezo.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun introSplashSequence(
    logoAlpha: Animatable<Float, AnimationVector1D>,
    showIntroSplash: MutableState<Boolean>,
) {
    // Does nothing once the splash is hidden.
    if (!showIntroSplash.value) return
    logoAlpha.animateTo(1f, tween(650))
    delay(3000)
    showIntroSplash.value = false
}
