/*
 * Logs an outbound-click analytics event, adding a "button" method to the event's parameters, then
 * opens the event URL in an external view.
 */
package com.cydezo.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.model.Event

internal class OpenEventUrlClick(private val event: Event, private val context: Context) : () -> Unit {
    override fun invoke() {
        Analytics.log(
            "event_outbound_click",
            Analytics.eventParams(event) + ("method" to "button")
        )
        // Logging runs first, so the click is recorded even if the activity launch then throws.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(event.url))
        context.startActivity(intent)
    }
}
