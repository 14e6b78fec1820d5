package com.cydezo.app.ui

object MainViewModelTrackFilterChanges3 : (Set<String>) -> Unit {
    override fun invoke(it: Set<String>) {
        // An empty set is reported as "all"; otherwise names are comma-joined, e.g. "a,b".
        MainViewModel.logFilter(filterType = "sources", value = if (it.isEmpty()) "all" else it.joinToString(","))
    }
}
