/*
 * Sends signed-out users to PERFIL with a toast; otherwise starts loading the interstitial and
 * sets the prompt flag.
 */
package com.cydezo.app

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cydezo.app.ui.AppTab

internal class ShowAddEventPrompt(
    private val activity: MainActivity,
    private val showAddEventPrompt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!activity.viewModel.isLoggedIn.value) {
            activity.viewModel.setTab(AppTab.PERFIL)
            Toast.makeText(activity, "Inicia sesión para ingresar", Toast.LENGTH_LONG).show()
            return
        }
        // Loading begins early so the ad has time before it is needed.
        activity.preloadAddEventInterstitialAd()
        showAddEventPrompt.value = true
    }
}
