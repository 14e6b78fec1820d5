/*
 * Fills the bottom bar's row with one NavigationBarItem per entry. Each item is built from three
 * things: a selected flag compared against the current tab, a click handler object built around
 * MainActivity, and an icon with a label. Only the add item's handler also receives the mutable
 * prompt state. Only the Perfil icon needs the login and user states, which it hands to
 * ProfileAvatar. Four items share one color set, while the add item has its own and gets its label
 * from SendTabLabel, which also receives the tab state.
 */
package com.cydezo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.cydezo.app.data.model.FarolUser
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextMuted

/**
 * Draws five items in a fixed order: Eventos, Cinema, add, Busca and Perfil. Each item is selected
 * when currentTabState equals its AppTab. Reading that value here makes the row recompose whenever
 * the tab changes.
 */
internal class AppNavigationBarItems(
    private val currentTabState: State<AppTab>,
    private val activity: MainActivity,
    private val showAddEventPromptState: MutableState<Boolean>,
    private val isLoggedInState: State<Boolean>,
    private val currentUserState: State<FarolUser?>,
) {
    /**
     * AppTab also has FEEDBACK, which no item here matches, so while the feedback screen shows,
     * none of the five items is selected. The row scope arrives as a plain parameter, which is why
     * every item is called on rowScope explicitly.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Icons have no content description because the label text already names each item.
        rowScope.NavigationBarItem(
            selected = currentTabState.value == AppTab.EVENTOS,
            onClick = OpenEventosTab(activity),
            icon = { Icon(Icons.Default.DateRange, contentDescription = null) },
            label = { Text("Eventos") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = FarolAccent,
                selectedTextColor = FarolAccent,
                indicatorColor = FarolAccent.copy(alpha = 0.15f),
                unselectedIconColor = FarolTextMuted,
                unselectedTextColor = FarolTextMuted,
            ),
        )
        // The same color block is repeated for Eventos, Cinema, Busca and Perfil, each with the
        // indicator at 15 % of the accent, so changing the palette means editing all four copies.
        // Each onClick is a new handler object made on every recomposition of the row. It takes
        // only the activity, so it carries no per-item state.
        rowScope.NavigationBarItem(
            selected = currentTabState.value == AppTab.CINEMA,
            onClick = OpenCinemaTab(activity),
            icon = { Icon(Icons.Default.PlayArrow, contentDescription = null) },
            label = { Text("Cinema") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = FarolAccent,
                selectedTextColor = FarolAccent,
                indicatorColor = FarolAccent.copy(alpha = 0.15f),
                unselectedIconColor = FarolTextMuted,
                unselectedTextColor = FarolTextMuted,
            ),
        )
        // The add item keeps a white icon and a transparent indicator in both states. Selecting it
        // never shows the highlight pill the other tabs get, and only its label color changes.
        rowScope.NavigationBarItem(
            selected = currentTabState.value == AppTab.ADD_EVENT,
            onClick = ShowAddEventPrompt(activity, showAddEventPromptState),
            icon = { Icon(Icons.Default.Add, contentDescription = null) },
            label = { SendTabLabel(currentTabState) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color.White,
                selectedTextColor = FarolAccent,
                indicatorColor = Color.Transparent,
                unselectedIconColor = Color.White,
                unselectedTextColor = FarolTextMuted,
            ),
        )
        // Busca comes after the add item, which keeps the add button third, in the middle of the
        // five slots.
        rowScope.NavigationBarItem(
            selected = currentTabState.value == AppTab.BUSCA,
            onClick = OpenBuscaTab(activity),
            icon = { Icon(Icons.Default.Search, contentDescription = null) },
            label = { Text("Busca") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = FarolAccent,
                selectedTextColor = FarolAccent,
                indicatorColor = FarolAccent.copy(alpha = 0.15f),
                unselectedIconColor = FarolTextMuted,
                unselectedTextColor = FarolTextMuted,
            ),
        )
        // ProfileAvatar draws this icon and reads the current tab itself. It needs the tab
        // to color its letter badge, because these item colors don't tint a Box background.
        rowScope.NavigationBarItem(
            selected = currentTabState.value == AppTab.PERFIL,
            onClick = OpenPerfilTab(activity),
            icon = { ProfileAvatar(isLoggedInState, currentUserState, currentTabState)() },
            label = { Text("Perfil") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = FarolAccent,
                selectedTextColor = FarolAccent,
                indicatorColor = FarolAccent.copy(alpha = 0.15f),
                unselectedIconColor = FarolTextMuted,
                unselectedTextColor = FarolTextMuted,
            ),
        )
    }
}
