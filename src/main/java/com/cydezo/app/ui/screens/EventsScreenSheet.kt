/*
 * Renders the event filter drawer and connects it to the ViewModel. It reads the current filter
 * values from the passed-in State holders and sends each user action back to MainViewModel. Some
 * callbacks write a ViewModel value directly and others call its helper methods. Closing the
 * drawer runs on the supplied coroutine scope because DrawerState.close suspends. Turning
 * proximity on is left to the activateProximityFilter lambda, so location lookup happens outside
 * this class.
 */
package com.cydezo.app.ui.screens

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.MainViewModel
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The lists and activeFilterCount are plain values fixed when the object is built, so they change
 * only with a new instance. The State parameters are read again on each recomposition.
 */
internal class EventsScreenSheet(
    private val filteredEvents: List<Event>,
    private val availableSources: List<SourceFilterItem>,
    private val activeFilterCount: Int,
    private val feedModeState: State<String>,
    private val savedIdsState: State<Set<String>>,
    private val selectedDatePresetState: State<String>,
    private val selectedCategoryState: State<String?>,
    private val selectedSourcesState: State<Set<String>>,
    private val isFreeOnlyState: State<Boolean>,
    private val isKidsOnlyState: State<Boolean>,
    private val isProximityEnabledState: State<Boolean>,
    private val proximityRadiusKmState: State<Float>,
    private val userLocationState: State<Pair<Double, Double>?>,
    private val isLocatingUserState: State<Boolean>,
    private val locationErrorState: State<String?>,
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val isLoggedInState: State<Boolean>,
    private val drawerState: DrawerState,
    private val context: Context,
    private val activateProximityFilter: () -> Unit
) {
    /**
     * Invoked as sheet(columnScope) from the drawer or sheet content.
     */
    @Composable
    operator fun invoke(sheetScope: ColumnScope) {
        // Each delegated read subscribes this composable to that State, so a change to any filter
        // redraws the drawer.
        val feedMode by feedModeState
        val savedEventIds by savedIdsState
        val selectedDatePreset by selectedDatePresetState
        val selectedCategory by selectedCategoryState
        val selectedSources by selectedSourcesState
        val isFreeOnly by isFreeOnlyState
        val isKidsOnly by isKidsOnlyState
        val isProximityFilterEnabled by isProximityEnabledState
        val proximityRadiusKm by proximityRadiusKmState
        val userLocation by userLocationState
        val isLocatingUser by isLocatingUserState
        val locationError by locationErrorState
            // Counts come from list and set sizes. hasUserLocation only records whether a
            // coordinate pair exists, not which one.
            EventFiltersDrawerContent(
            feedMode = feedMode,
            savedCount = savedEventIds.size,
            selectedDatePreset = selectedDatePreset,
            selectedCategory = selectedCategory,
            availableSources = availableSources,
            selectedSources = selectedSources,
            isFreeOnly = isFreeOnly,
            isKidsOnly = isKidsOnly,
            isProximityFilterEnabled = isProximityFilterEnabled,
            proximityRadiusKm = proximityRadiusKm,
            hasUserLocation = userLocation != null,
            isLocatingUser = isLocatingUser,
            locationError = locationError,
            activeFilterCount = activeFilterCount,
            filteredCount = filteredEvents.size,
            onFeedModeSelect = { selectedFeedMode ->
                // The personalised feed needs an account: send guests to the profile tab instead
                if (selectedFeedMode == "foryou" && !isLoggedInState.value) {
                    // The drawer must close in a coroutine because close suspends until its
                    // animation ends.
                    scope.launch {
                        drawerState.close()
                    }
                    // The tab switch runs right away, without waiting for the drawer to finish
                    // closing.
                    viewModel.setTab(AppTab.PERFIL)
                } else {
                    // Any other mode, including "foryou" for a logged-in user, is stored as given.
                    viewModel.feedMode.value = selectedFeedMode
                }
            },
            onDatePresetSelect = { preset ->
                viewModel.selectedDatePreset.value = preset
            },
            onPickCustomDate = {
                val calendar = Calendar.getInstance()
                DatePickerDialog(
                    context,
                    { _, year, month, day ->
                        // DatePicker months are zero-based
                        val iso = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
                        // The result shares one field with the named presets, so that field holds
                        // either a preset name or an ISO date. For example, picking 5 March 2024
                        // gives year 2024, month 2 and day 5, which becomes "2024-03-05".
                        // Locale.US keeps the digits ASCII. The dialog opens on today's date.
                        viewModel.selectedDatePreset.value = iso
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            },
            onToggleFreeOnly = {
                viewModel.isFreeOnly.value = !isFreeOnly
            },
            onToggleKidsOnly = {
                viewModel.isKidsOnly.value = !isKidsOnly
            },
            onToggleProximityFilter = {
                if (isProximityFilterEnabled) {
                    // The toggles read the captured value and negate it. Switching proximity off
                    // is a single ViewModel call.
                    viewModel.disableProximity()
                } else {
                    // Switching on goes through the injected lambda. That lambda also runs when
                    // the radius changes while the filter is off, so moving the radius turns
                    // proximity on.
                    activateProximityFilter()
                }
            },
            onProximityRadiusChange = { km ->
                viewModel.proximityRadiusKm.value = km
                if (!isProximityFilterEnabled) activateProximityFilter()
            },
            onCategorySelect = { category ->
                viewModel.selectedCategory.value = category
            },
            onToggleSource = { sourceId ->
                viewModel.toggleSourceFilter(sourceId)
            },
            onResetSourceFilters = {
                viewModel.clearSourceFilters()
            },
            onResetAll = {
                viewModel.resetEventFilters()
            },
            onClose = {
                scope.launch {
                    // This closes the drawer without changing any filter.
                    drawerState.close()
                }
            }
        )
    }
}
