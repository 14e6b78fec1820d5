/*
 * Writes the first received fix into MainViewModel as a latitude-longitude pair and ends locating;
 * the status and provider callbacks do nothing.
 */
package com.cydezo.app.ui

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

// Listens for one-shot GPS fixes.
// Removes itself from LocationManager as soon as the first fix arrives.
internal class ProximityLocationListener(
    private val viewModel: MainViewModel,
    private val locationManager: LocationManager
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        viewModel.userLocation.value = Pair(location.latitude, location.longitude)
        viewModel.isLocatingUser.value = false
        // Clearing the error means an earlier failure message is not left showing beside a valid
        // location.
        viewModel.locationError.value = null
        // State is updated first, so a failed unregistration, which is swallowed here, cannot lose
        // the fix.
        try { locationManager.removeUpdates(this) } catch (_: Exception) {}
    }
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
