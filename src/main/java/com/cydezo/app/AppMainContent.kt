/*
 * Picks the screen composable for the selected bottom-bar tab and gives each one the same view
 * model held by MainActivity, so every tab reads and writes one shared state. The when covers
 * every AppTab value, so adding a tab breaks compilation until it gets a branch here.
 */
package com.cydezo.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.screens.AddEventScreen
import com.cydezo.app.ui.screens.CinemaScreen
import com.cydezo.app.ui.screens.EventsScreen
import com.cydezo.app.ui.screens.FeedbackScreen
import com.cydezo.app.ui.screens.ProfileScreen
import com.cydezo.app.ui.screens.SearchScreen

/**
 * Shows the current tab's screen inside the Scaffold's padding, so no screen draws under the
 * bottom bar.
 */
@Composable
internal fun AppMainContent(
    activity: MainActivity,
    canShowAdminNavigation: Boolean,
    currentTab: AppTab,
    padding: PaddingValues,
) {
    // No tab is admin-only: the account sheet's admin button opens FEEDBACK, but so do
    // openFeedbackForEvent and openFeedbackForMovie for every user, so canShowAdminNavigation
    // gates nothing here.
    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // Changing currentTab swaps the whole subtree, so anything a screen keeps in remember is
        // lost when the user leaves its tab; only view model state carries over.
        when (currentTab) {
            AppTab.EVENTOS -> EventsScreen(viewModel = activity.viewModel)
            AppTab.CINEMA -> CinemaScreen(model = activity.viewModel)
            AppTab.ADD_EVENT -> AddEventScreen(viewModel = activity.viewModel)
            AppTab.BUSCA -> SearchScreen(viewModel = activity.viewModel)
            AppTab.PERFIL -> ProfileScreen(viewModel = activity.viewModel)
            AppTab.FEEDBACK -> FeedbackScreen(viewModel = activity.viewModel)
        }
    }
}
