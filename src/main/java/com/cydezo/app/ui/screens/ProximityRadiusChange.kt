/*
 * Stores a new radius in kilometres in the view model, then calls the activation callback only
 * when the proximity filter is currently disabled.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.State
import com.cydezo.app.ui.MainViewModel

internal class ProximityRadiusChange(
    private val viewModel: MainViewModel,
    private val activateProximityFilter: () -> Unit,
    private val proximityEnabledState: State<Boolean>
) : (Float) -> Unit {
    override fun invoke(km: Float) {
        viewModel.proximityRadiusKm.value = km
        if (!proximityEnabledState.value) {
            activateProximityFilter()
        }
    }
}
