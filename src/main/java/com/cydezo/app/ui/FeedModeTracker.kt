package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

object MainViewModelTrackFilterChanges9 : (String) -> Unit {
    override fun invoke(it: String) {
        // Logged directly to Analytics under its own event, not through the filter-change helper.
        Analytics.log("feed_mode", mapOf("mode" to it))
    }
}
