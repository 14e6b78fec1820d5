/*
 * Logs a view_mode analytics event whose mode value is prefixed with cinema_.
 */
package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

internal object CinemaViewModeTracker : (String) -> Unit {
    override fun invoke(mode: String) = Analytics.log("view_mode", mapOf("mode" to "cinema_$mode"))
}
