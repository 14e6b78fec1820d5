/*
 * Logs the given mode, unchanged, as a view_mode analytics event.
 */
package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

internal object ViewModeTracker : (String) -> Unit {
    override fun invoke(mode: String) = Analytics.log("view_mode", mapOf("mode" to mode))
}
