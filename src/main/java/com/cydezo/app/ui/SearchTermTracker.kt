/*
 * Logs search terms only when they are three or more characters once trimmed, so "  ab " is
 * dropped.
 */
package com.cydezo.app.ui

import com.cydezo.app.analytics.Analytics

internal object SearchTermTracker : (String) -> Unit {
    override fun invoke(q: String) { val t = q.trim(); if (t.length >= 3) Analytics.log("search", mapOf("search_term" to t.lowercase(), "tab" to "eventos")) }
}
