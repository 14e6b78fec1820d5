/*
 * Wraps the Material 3 bottom bar in a callable class: invoking it sets the bar's surface and
 * content colors and passes the same five states, unchanged, to AppNavigationBarItems, which draws
 * the items.
 */
package com.cydezo.app

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.cydezo.app.data.model.FarolUser
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextSecondary

/**
 * Holds the screen's state objects and hands them to the item row. The bar itself only sets its
 * colors and an 8 dp tonal elevation.
 */
internal class AppNavigationBar(
    private val currentTabState: State<AppTab>,
    private val activity: MainActivity,
    private val showAddEventPromptState: MutableState<Boolean>,
    private val isLoggedInState: State<Boolean>,
    private val currentUserState: State<FarolUser?>,
) {
    /**
     * Nothing is remembered here; a fresh AppNavigationBarItems is created whenever the content
     * lambda runs, which is cheap since it only holds references to the states.
     */
    @Composable
    operator fun invoke() {
        // The content lambda runs in the bar's RowScope, which NavigationBarItem requires, so that
        // receiver is passed on to the items.
        NavigationBar(
            containerColor = FarolSurface,
            contentColor = FarolTextSecondary,
            tonalElevation = 8.dp,
            content = {
                AppNavigationBarItems(currentTabState, activity, showAddEventPromptState, isLoggedInState, currentUserState)(this)
            },
        )
    }
}
