/*
 * Reports a chosen category to analytics as a category filter change.
 */
package com.cydezo.app.ui

object CategoryFilterTracker : (String?) -> Unit {
    override fun invoke(category: String?) {
        // A null category is reported as "all".
        MainViewModel.logFilter(filterType = "category", value = category ?: "all")
    }
}
