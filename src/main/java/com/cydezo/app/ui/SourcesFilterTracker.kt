/*
 * Reports the selected event sources to analytics as one comma-joined value, in the set's
 * iteration order.
 */
package com.cydezo.app.ui

object SourcesFilterTracker : (Set<String>) -> Unit {
    override fun invoke(sources: Set<String>) {
        // An empty set is reported as "all"; otherwise names are comma-joined, e.g. "a,b".
        MainViewModel.logFilter(filterType = "sources", value = if (sources.isEmpty()) "all" else sources.joinToString(","))
    }
}
