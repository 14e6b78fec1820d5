package com.cydezo.app.ui

import android.location.LocationManager

import kotlinx.coroutines.delay

// Stops GPS locating after 10 seconds and surfaces a user-friendly error
// message if we never acquired a fix.
internal suspend fun MainViewModel.stopLocatingAfterDelay(locationManager: LocationManager, listener: ProximityLocationListener) {
    delay(10000)
    try { locationManager.removeUpdates(listener) } catch (_: Exception) {}
    // The listener clears this flag on a fix, so an early fix skips the error; failures from
    // removing updates are ignored.
    if (isLocatingUser.value) {
        isLocatingUser.value = false
        if (userLocation.value == null) {
            locationError.value = "Não foi possível obter o GPS. Verifique se a localização do aparelho está ligada."
        }
    }
}
