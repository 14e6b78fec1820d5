/*
 * Function object that asks the view model whether a given event is bookmarked and returns its
 * answer unchanged.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.MainViewModel

internal class BookmarkCheck(private val viewModel: MainViewModel) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean {
        return viewModel.isEventBookmarked(event)
    }
}
