/*
 * Builds the app's root screen from the activity's view model by collecting the current tab,
 * account-sheet flag, login state and user as Compose state, so any change re-renders the screen.
 * A Scaffold holds the tab content and, outside the EVENTOS tab, the navigation bar. The add-event
 * dialog, account sheet and intro splash are drawn after the Scaffold in the same Box. The
 * add-event flow passes two MutableState objects to the bar, the dialog and prepareAddEventAd, so
 * all of them read and write the same flags.
 */
package com.cydezo.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.screens.AccountBottomSheet
import com.cydezo.app.ui.screens.AddEventPromptDialog
import kotlinx.coroutines.delay

/**
 * The whole app content of [activityRef], as MainActivity.onCreate sets it.
 */
@Composable
internal fun AppContent(activityRef: MainActivity) {
    // A new wrapper is built on each recomposition and invoked at once; it keeps no fields beyond
    // the activity, so all remembered state belongs to this call site.
    MainActivityContent(activityRef)()
}

private class MainActivityContent(
    private val activity: MainActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val currentTab by activity.viewModel.currentTab.collectAsState()
        val showAccountSheet by activity.viewModel.showAccountSheet.collectAsState()
        val isLoggedIn by activity.viewModel.isLoggedIn.collectAsState()
        val currentUser by activity.viewModel.currentUser.collectAsState()
        // A null user and a user without admin access both give false.
        val canShowAdminNavigation = currentUser?.hasAdminAccess == true
        // Saved across activity recreation, so a splash that has finished does not replay after a
        // configuration change.
        var showIntroSplash by rememberSaveable { mutableStateOf(true) }
        // Starts at 0 and is not saved, so a recreated screen gets a fresh value here.
        val introScale = remember { Animatable(0f) }
        // The bar's add item and prepareAddEventAd write these states directly.
        val showAddEventPromptState = remember { mutableStateOf(false) }
        var showAddEventPrompt by showAddEventPromptState
        val addEventFromHomeState = remember { mutableStateOf(false) }
        var addEventFromHome by addEventFromHomeState

        // Timing: a 900 ms scale from 0 to 1, then a 450 ms hold, so the flag drops about 1350 ms
        // after the first composition and the 550 ms fade-out begins then.
        LaunchedEffect(showIntroSplash) {
            if (showIntroSplash) {
                introScale.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(durationMillis = 900),
                )
                delay(450)
                showIntroSplash = false
            } else {
                // After recreation with the splash already finished, the new Animatable would sit
                // at 0, so it jumps to full size without animating.
                introScale.snapTo(1f)
            }
        }

        // Confirmed prompt: close it, show the preloaded interstitial, then open the add-event tab
        LaunchedEffect(addEventFromHome) {
            // The effect restarts on every change of the flag but only acts on true; onDismiss
            // resets it to false.
            if (addEventFromHome) {
                prepareAddEventAd(activity, addEventFromHomeState, showAddEventPromptState)
            }
        }

        // Back is intercepted only off the EVENTOS tab; on that tab it falls through to the
        // default handling.
        BackHandler(enabled = currentTab != AppTab.EVENTOS) {
            activity.viewModel.setTab(AppTab.EVENTOS)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            Scaffold(
                bottomBar = {
                    if (currentTab != AppTab.EVENTOS) {
                        // The bottom bar only appears outside the EVENTOS tab.
                        // Its add item (ShowAddEventPrompt) sends signed-out users to the account
                        // tab with a hint and shows the prompt to signed-in ones.
                        AppNavigationBar(
                            currentTabState = activity.viewModel.currentTab.collectAsState(),
                            activity = activity,
                            showAddEventPromptState = showAddEventPromptState,
                            isLoggedInState = activity.viewModel.isLoggedIn.collectAsState(),
                            currentUserState = activity.viewModel.currentUser.collectAsState(),
                        )()
                    }
                },
            ) { padding ->
                AppMainContent(
                    activity = activity,
                    canShowAdminNavigation = canShowAdminNavigation,
                    currentTab = currentTab,
                    padding = padding,
                )
            }

            // onConfirm only sets addEventFromHome and leaves this flag true; the effect keyed on
            // addEventFromHome takes over from there.
            if (showAddEventPrompt) {
                AddEventPromptDialog(
                    isLoggedIn = isLoggedIn,
                    onDismiss = {
                        showAddEventPrompt = false
                        addEventFromHome = false
                    },
                    onConfirm = {
                        addEventFromHome = true
                    },
                )
            }

            // The view model owns this flag, so the sheet stays open until dismissAccountSheet
            // makes it false.
            if (showAccountSheet) {
                AccountBottomSheet(
                    viewModel = activity.viewModel,
                    onDismiss = {
                        activity.viewModel.dismissAccountSheet()
                    },
                )
            }

            // Drawn last in the Box, so it lies over the Scaffold while visible; it fades in over
            // 150 ms and out over 550 ms.
            AnimatedVisibility(
                visible = showIntroSplash,
                enter = fadeIn(animationSpec = tween(durationMillis = 150)),
                exit = fadeOut(animationSpec = tween(durationMillis = 550)),
            ) {
                IntroSplashContent(introScale = introScale)
            }
        }
    }
}
