/*
 * Reports each feed mode passed in as a feed_mode analytics event, with the mode string sent as
 * given.
 */
package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

object FeedModeTracker : (String) -> Unit {
    override fun invoke(mode: String) {
        // Logged directly to Analytics under its own event, not through the filter-change helper.
        Analytics.log("feed_mode", mapOf("mode" to mode))
    }
}
