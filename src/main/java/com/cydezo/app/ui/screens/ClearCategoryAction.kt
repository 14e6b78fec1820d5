/*
 * Action that clears the category filter by setting the view model's selected category to null.
 */
package com.cydezo.app.ui.screens

import com.cydezo.app.ui.MainViewModel

internal class ClearCategoryAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.selectedCategory.value = null
    }
}
