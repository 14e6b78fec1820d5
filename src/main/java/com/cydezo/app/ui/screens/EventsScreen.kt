/*
 * Composes the Events tab from MainViewModel's flows. On each pass it gathers the collected values
 * into one EventFilterState, runs the pure filters of EventFilters.kt over the loaded events, and
 * remembers the results keyed on the inputs they read, so that the list, the map, the chips and
 * the drawer all show the same filtered set. Cards never act directly. They store an event in one
 * of three nullable holders, and the dialogs composed at the end of EventsScreen read and clear
 * those holders. Filter changes go back through viewModel calls, which update the flows and bring
 * on the next pass.
 */
package com.cydezo.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.cydezo.app.R
import com.cydezo.app.data.model.Event
import com.cydezo.app.ui.AppTab
import com.cydezo.app.ui.MainViewModel
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolBg
import com.cydezo.app.ui.theme.FarolError
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolTextMuted
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary
import kotlinx.coroutines.launch

/**
 * The categories the filter drawer offers. EventsScreenSheet's call passes none, so EventsScreen
 * provides the categories of the loaded events here and EventFiltersDrawerContent reads them.
 */
internal val LocalEventCategories = staticCompositionLocalOf<List<String>> { emptyList() }

/**
 * The Events tab (EVENTOS, the home tab): header, quick date strip, active-filter chips, and the
 * filtered events as a list or on a map, with the filter drawer (EventsScreenSheet). The bottom
 * bar is hidden on this tab, so the header links to the other tabs.
 */
@Composable
fun EventsScreen(viewModel: MainViewModel) {
    // The context serves the permission checks, and the scope opens the drawer from the header
    // button.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts closed; only the header's filter button opens it, because swipes are off while it is
    // closed.
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // These values are read directly, so any change to them recomposes the whole screen.
    val allEvents by viewModel.events.collectAsState()
    val sources by viewModel.sources.collectAsState()
    val isLoadingEvents by viewModel.isLoadingEvents.collectAsState()
    val eventsError by viewModel.eventsError.collectAsState()
    val searchQuery by viewModel.searchEventQuery.collectAsState()
    val viewMode by viewModel.eventsViewMode.collectAsState()
    val hiddenEventIds by viewModel.hiddenEventIds.collectAsState()
    val favoriteCategories by viewModel.favoriteCategories.collectAsState()
    // The drawer sheet reads these holders itself, so they are kept as State objects.
    val feedModeState = viewModel.feedMode.collectAsState()
    // This holder and the other filter holders are passed to EventsScreenSheet as State, and their
    // values also feed filterState below.
    val savedIdsState = viewModel.savedEventIds.collectAsState()
    val selectedDatePresetState = viewModel.selectedDatePreset.collectAsState()
    val selectedCategoryState = viewModel.selectedCategory.collectAsState()
    val selectedSourcesState = viewModel.selectedSources.collectAsState()
    val isFreeOnlyState = viewModel.isFreeOnly.collectAsState()
    val isKidsOnlyState = viewModel.isKidsOnly.collectAsState()
    val isProximityEnabledState = viewModel.isProximityEnabled.collectAsState()
    val proximityRadiusKmState = viewModel.proximityRadiusKm.collectAsState()
    val userLocationState = viewModel.userLocation.collectAsState()
    val isLocatingUserState = viewModel.isLocatingUser.collectAsState()
    val locationErrorState = viewModel.locationError.collectAsState()
    val isLoggedInState = viewModel.isLoggedIn.collectAsState()

    // A non-null value shows the matching dialog at the end of this function, and every dialog
    // action sets it back to null.
    val eventToSave = remember { mutableStateOf<Event?>(null) }
    val eventToHide = remember { mutableStateOf<Event?>(null) }
    val eventToReport = remember { mutableStateOf<Event?>(null) }

    // Taken once while the screen stays in composition, as SearchScreen does.
    val todayStr = remember { todayDateString() }
    // Built fresh on every pass; as a data class it compares by fields, so the remember keys below
    // change only when some filter value does.
    val filterState = EventFilterState(
        todayStr = todayStr,
        datePreset = selectedDatePresetState.value,
        category = selectedCategoryState.value,
        selectedSources = selectedSourcesState.value,
        isFreeOnly = isFreeOnlyState.value,
        isKidsOnly = isKidsOnlyState.value,
        feedMode = feedModeState.value,
        favoriteCategories = favoriteCategories,
        isProximityEnabled = isProximityEnabledState.value,
        proximityRadiusKm = proximityRadiusKmState.value,
        userLocation = userLocationState.value,
        searchQuery = searchQuery,
    )
    // Keyed by the trimmed, lower-cased id and rebuilt only when the source list changes.
    val sourceNamesMap = remember(sources) { sources.associateBy { it.id.trim().lowercase() } }
    // Remembered per viewModel, so filterEvents gets the same instance across passes.
    val isBookmarked = remember(viewModel) { BookmarkCheck(viewModel) }
    // Read out here so the saved id set can serve as a remember key below.
    val savedEventIds = savedIdsState.value
    // The hidden and saved id sets are keys because isEventHidden and isEventBookmarked read them.
    val filteredEvents = remember(allEvents, filterState, hiddenEventIds, savedEventIds, sourceNamesMap) {
        filterEvents(allEvents, filterState, viewModel::isEventHidden, isBookmarked, sourceNamesMap)
    }
    // Same keys as filteredEvents, since sourceFilterItems runs filterEvents itself.
    val availableSources = remember(allEvents, filterState, hiddenEventIds, savedEventIds, sourceNamesMap) {
        sourceFilterItems(allEvents, filterState, viewModel::isEventHidden, isBookmarked, sourceNamesMap)
    }
    // Counted on every pass from the state; the search text adds nothing, so a search on its own
    // shows no chips.
    val activeFilterCount = filterState.activeFilterCount()
    // Taken from all loaded events rather than the filtered ones, so the drawer keeps offering
    // categories that the current filters hide.
    val categories = remember(allEvents) { eventCategories(allEvents) }

    // A new filter state starts the list over at the first 40 events.
    val visibleLimit = remember(filterState) { mutableIntStateOf(INITIAL_VISIBLE_EVENTS) }
    // todayStr is the remembered one, so a preset such as "Amanhã" keeps meaning the day after the
    // screen first composed.
    val isSingleDay = isSingleDayPreset(filterState.datePreset, todayStr)
    // visibleLimit starts at INITIAL_VISIBLE_EVENTS, so with 100 filtered events and no single
    // day, 40 show until the limit grows.
    val visibleEvents = visibleEventsFor(filteredEvents, visibleLimit.intValue, isSingleDay)
    val groupedByDate = remember(visibleEvents) { groupEventsByDate(visibleEvents) }
    // Positions count from the top of the visible slice, so with 12 visible cards the 5th and the
    // 10th get a banner after them.
    val adAfterEventIds = remember(visibleEvents) { adAfterEventIdsFor(visibleEvents) }

    // Asks for the location permission when it is missing; either way enableProximityAndLocate
    // runs, and without a grant it only reports that the permission is needed.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { _ ->
        viewModel.enableProximityAndLocate()
    }
    // Either fine or coarse access is enough to start locating.
    val activateProximityFilter: () -> Unit = {
        val hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (hasFine || hasCoarse) {
            viewModel.enableProximityAndLocate()
        } else {
            // Both permissions are asked for together; a grant of coarse access alone still passes
            // the check above the next time.
            permissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }
    }

    // Rebuilt on every pass from the current values and State holders, then handed to the drawer,
    // which runs it inside the sheet's column.
    val filtersSheet = EventsScreenSheet(
        filteredEvents, availableSources, activeFilterCount,
        feedModeState, savedIdsState, selectedDatePresetState, selectedCategoryState,
        selectedSourcesState, isFreeOnlyState, isKidsOnlyState, isProximityEnabledState,
        proximityRadiusKmState, userLocationState, isLocatingUserState, locationErrorState,
        scope, viewModel, isLoggedInState, drawerState, context, activateProximityFilter,
    )

    // Lets EventFiltersDrawerContent read the categories through its default parameter without
    // EventsScreenSheet passing them.
    CompositionLocalProvider(LocalEventCategories provides categories) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            // Opened by the filter button only, so a swipe on the list or the map stays there.
            gesturesEnabled = drawerState.isOpen,
            drawerContent = {
                ModalDrawerSheet(drawerState = drawerState, drawerContainerColor = FarolSurface) {
                    filtersSheet(this)
                }
            },
        ) {
            // Header, strip and chips stay fixed, and the when below fills the rest of the column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(FarolBg)
            ) {
                // The filter badge and the drawer share activeFilterCount, so both show the same
                // number.
                EventsHeader(
                    viewModel = viewModel,
                    isLoggedIn = isLoggedInState.value,
                    activeFilterCount = activeFilterCount,
                    searchQuery = searchQuery,
                    viewMode = viewMode,
                    onOpenFilters = { scope.launch { drawerState.open() } },
                )
                // Gets the raw preset, so a picked date can show as its own pill.
                QuickDateStrip(viewModel, filterState.datePreset)
                // The chip row appears only when at least one filter counts; with none, the strip
                // sits right above the list.
                if (activeFilterCount > 0) {
                    ActiveFilterChips(viewModel, filterState, availableSources)
                }

                when {
                    // The order matters: the spinner and the error replace the list only while
                    // nothing is loaded, so a reload or a failed refresh keeps showing the events
                    // already there.
                    isLoadingEvents && allEvents.isEmpty() -> {
                        Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = FarolAccent)
                        }
                    }
                    // A load error shows only when nothing is loaded, and its button retries the
                    // load.
                    eventsError != null && allEvents.isEmpty() -> {
                        EventsMessage(
                            message = eventsError ?: "",
                            actionLabel = "Tentar novamente",
                            onAction = remember(viewModel) { LoadEventsAction(viewModel) },
                        )
                    }
                    // Reached when events are loaded but none pass the filters; the button clears
                    // all filters at once.
                    filteredEvents.isEmpty() -> {
                        EventsMessage(
                            message = "Nenhum evento encontrado com estes filtros.",
                            actionLabel = "Limpar filtros",
                            onAction = remember(viewModel) { ResetFiltersAction(viewModel) },
                        )
                    }
                    // Any mode other than "map" falls through to the list.
                    viewMode == "map" -> {
                        EventsMapMode(
                            filteredEvents = filteredEvents,
                            userLocationState = userLocationState,
                            viewModel = viewModel,
                            eventToSave = eventToSave,
                            eventToHide = eventToHide,
                            eventToReport = eventToReport,
                        )
                    }
                    else -> {
                        // EventsLazyListContent builds the items from the grouped, visible and
                        // filtered events and is handed visibleLimit along with them.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 20.dp),
                            content = EventsLazyListContent(
                                groupedByDate, isSingleDay, filteredEvents, visibleEvents, adAfterEventIds,
                                userLocationState, viewModel, eventToSave, eventToHide, eventToReport, visibleLimit,
                            ),
                        )
                    }
                }
            }
        }
    }

    // ─── Diálogos, como na busca ───
    eventToHide.value?.let { event ->
        HideEventDialog(
            event = event,
            onDismiss = { eventToHide.value = null },
            onHideForDay = {
                viewModel.hideEventForDay(event, event.date)
                eventToHide.value = null
            },
            onPermanentHide = {
                viewModel.hideEvent(event)
                eventToHide.value = null
            }
        )
    }

    // Read when the dialog composes and passed as isSaved, so the dialog reflects whether the
    // event is already bookmarked.
    eventToSave.value?.let { event ->
        val savedNow = viewModel.isEventBookmarked(event)
        // Save-and-hide both bookmarks the event and hides it for its own date; each action clears
        // the holder after its calls.
        SaveEventDialog(
            event = event,
            isSaved = savedNow,
            onDismiss = { eventToSave.value = null },
            onSaveAndHideNow = {
                viewModel.setEventBookmarked(event, true)
                viewModel.hideEventForDay(event, event.date)
                eventToSave.value = null
            },
            onSaveAlwaysVisible = {
                viewModel.setEventBookmarked(event, true)
                eventToSave.value = null
            },
            onRemoveBookmark = {
                viewModel.setEventBookmarked(event, false)
                eventToSave.value = null
            }
        )
    }

    // The report dialog receives the viewModel itself and clears the holder only on dismiss.
    eventToReport.value?.let { event ->
        ReportEventErrorDialog(
            event = event,
            viewModel = viewModel,
            onDismiss = { eventToReport.value = null }
        )
    }
}

/**
 * Logo, list / map switch, filter button with the active-filter count, account button, the events
 * search field and links to the other tabs.
 */
@Composable
private fun EventsHeader(
    viewModel: MainViewModel,
    isLoggedIn: Boolean,
    activeFilterCount: Int,
    searchQuery: String,
    viewMode: String,
    onOpenFilters: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FarolSurface)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = R.drawable.logo_full),
                contentDescription = "Farol da Cidade",
                modifier = Modifier.height(32.dp)
            )
            Spacer(modifier = Modifier.weight(1f))
            // Writes the flow directly; the icon shows the mode the tap switches to, not the
            // current one.
            IconButton(
                onClick = { viewModel.eventsViewMode.value = if (viewMode == "map") "list" else "map" }
            ) {
                Icon(
                    imageVector = if (viewMode == "map") Icons.AutoMirrored.Filled.List else Icons.Default.Map,
                    contentDescription = if (viewMode == "map") "Ver lista" else "Ver mapa",
                    tint = FarolTextSecondary
                )
            }
            IconButton(onClick = onOpenFilters) {
                // The badge draws only for a positive count, so zero shows a bare icon.
                BadgedBox(
                    badge = {
                        if (activeFilterCount > 0) {
                            Badge(containerColor = FarolAccent) { Text("$activeFilterCount") }
                        }
                    }
                ) {
                    Icon(Icons.Default.FilterList, contentDescription = "Filtros", tint = FarolTextSecondary)
                }
            }
            // A guest gets the sign-up form; a signed-in user the account sheet as it is.
            IconButton(
                onClick = if (isLoggedIn) ShowAccountSheetAction(viewModel) else SignupAccountAction(viewModel)
            ) {
                // The accent tint marks a signed-in account.
                Icon(
                    Icons.Default.AccountCircle,
                    contentDescription = "Conta",
                    tint = if (isLoggedIn) FarolAccent else FarolTextSecondary
                )
            }
        }
        // Each keystroke writes searchEventQuery, which feeds filterState and refilters the list
        // on the next pass.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { viewModel.searchEventQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Buscar eventos, locais, bairros...", color = FarolTextMuted, fontSize = 14.sp) },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null, tint = FarolAccent, modifier = Modifier.size(20.dp))
            },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // The clear button appears only while there is text, and it empties the query
                    // in the view model.
                    IconButton(onClick = { viewModel.searchEventQuery.value = "" }) {
                        Icon(Icons.Default.Close, contentDescription = "Limpar busca", tint = FarolTextSecondary, modifier = Modifier.size(18.dp))
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = FarolTextPrimary,
                unfocusedTextColor = FarolTextPrimary,
                focusedContainerColor = FarolBg,
                unfocusedContainerColor = FarolBg,
                focusedBorderColor = FarolAccent,
                unfocusedBorderColor = FarolLine
            )
        )
        // The bottom bar is hidden on this tab, so the other tabs are reached from here.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // These pills reuse the date pill style, are never selected, and only switch tabs.
            QuickDatePill("🎬 Cinema", false) { viewModel.setTab(AppTab.CINEMA) }
            QuickDatePill("🔍 Busca", false) { viewModel.setTab(AppTab.BUSCA) }
            QuickDatePill("👤 Perfil", false) { viewModel.setTab(AppTab.PERFIL) }
            QuickDatePill("💬 Feedback", false) { viewModel.setTab(AppTab.FEEDBACK) }
        }
    }
}

/** The quick date strip; a date picked in the drawer shows as one more, selected, pill. */
@Composable
private fun QuickDateStrip(viewModel: MainViewModel, selectedDatePreset: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        eventDatePresets.forEach { item ->
            QuickDatePill(item.label, selectedDatePreset == item.presetKey, QuickDateStripSelect(viewModel, item))
        }
        // Any preset outside the list, meaning a date picked in the drawer, gets one more pill
        // that is always selected and does nothing on tap.
        if (eventDatePresets.none { it.presetKey == selectedDatePreset }) {
            // datePresetLabel turns a "yyyy-MM-dd" value into "dd/MM/yyyy" by reversing its three
            // parts; anything else shows as it is.
            QuickDatePill("📅 ${datePresetLabel(selectedDatePreset)}", true) { }
        }
    }
}

/** A preset's label, or a picked "yyyy-MM-dd" date as "dd/MM/yyyy". */
private fun datePresetLabel(preset: String): String =
    eventDatePresets.firstOrNull { it.presetKey == preset }?.label
        ?: preset.split("-").takeIf { it.size == 3 }?.reversed()?.joinToString("/")
        ?: preset

/** One chip for each filter in force, each with its 'off' action, and one to clear them all. */
@Composable
private fun ActiveFilterChips(
    viewModel: MainViewModel,
    filterState: EventFilterState,
    availableSources: List<SourceFilterItem>,
) {
    // The row scrolls sideways, so many selected sources never wrap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chips follow activeFilterCount one to one, so the badge and the number of chips
        // agree.
        if (filterState.datePreset != "Hoje") {
            ActiveFilterChip("📅 ${datePresetLabel(filterState.datePreset)}", TodayDatePresetAction(viewModel))
        }
        filterState.category?.let { category ->
            ActiveFilterChip("🏷 $category", ClearCategoryAction(viewModel))
        }
        filterState.selectedSources.forEach { sourceId ->
            val name = availableSources.firstOrNull { it.id == sourceId }?.name ?: sourceId
            ActiveFilterChip(name, ToggleSourceAction(viewModel, sourceId))
        }
        if (filterState.isFreeOnly) ActiveFilterChip("Grátis", FreeOnlyOffAction(viewModel))
        if (filterState.isKidsOnly) ActiveFilterChip("Infantil", KidsOnlyOffAction(viewModel))
        if (filterState.feedMode != "all") {
            // Any feed other than "saved" is labelled "Para você".
            ActiveFilterChip(if (filterState.feedMode == "saved") "Minha Agenda" else "Para você", ShowAllFeedAction(viewModel))
        }
        if (filterState.isProximityEnabled) {
            // formatDistanceBadge gives the radius, so the default 1f reads "1,0 km" and 0.5 reads
            // "500 m".
            ActiveFilterChip("📍 Até ${formatDistanceBadge(filterState.proximityRadiusKm.toDouble())}", DisableProximityAction(viewModel))
        }
        // Resets everything through the same action as the empty-list button.
        TextButton(onClick = ResetFiltersAction(viewModel)) {
            Text("Limpar tudo", color = FarolAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A removable pill: a tap anywhere on it runs onRemove, and the close icon only marks that.
 */
@Composable
private fun ActiveFilterChip(label: String, onRemove: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // The clip comes before the background and clickable, so the tint and the touch ripple stay
    // inside the rounded shape.
    Row(
        modifier = Modifier
            .height(30.dp)
            .clip(shape)
            .background(FarolAccent.copy(alpha = 0.12f))
            .border(1.dp, FarolAccent, shape)
            .clickable(onClick = onRemove)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = FarolTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium, maxLines = 1)
        Spacer(modifier = Modifier.width(4.dp))
        // The description names the filter, so screen readers say which one goes.
        Icon(Icons.Default.Close, contentDescription = "Remover filtro $label", tint = FarolAccent, modifier = Modifier.size(14.dp))
    }
}

/** A centred message with one action: the load error with a retry, or no match with a reset. */
@Composable
private fun EventsMessage(message: String, actionLabel: String, onAction: () -> Unit) {
    // Fills the space the list would take and centres the text and the button both ways.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = message, color = FarolTextSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = onAction,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = FarolAccent, contentColor = FarolBg)
        ) {
            Text(actionLabel, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Map mode: the filtered events' places on the map page; a tapped marker shows that place's
 * events as cards below it.
 */
@Composable
private fun EventsMapMode(
    filteredEvents: List<Event>,
    userLocationState: State<Pair<Double, Double>?>,
    viewModel: MainViewModel,
    eventToSave: MutableState<Event?>,
    eventToHide: MutableState<Event?>,
    eventToReport: MutableState<Event?>,
) {
    // Places are regrouped only when the filtered list changes, and the JSON is rebuilt when the
    // places or the user's position change.
    val places = remember(filteredEvents) { eventMapPlaces(filteredEvents) }
    val userLocation = userLocationState.value
    val mapStateJson = remember(places, userLocation) { buildMapStateJson(places, userLocation) }
    // Not keyed on places, so a selection survives refiltering; if its key drops out, placeEvents
    // is empty and the hint shows again.
    var selectedPlaceKey by remember { mutableStateOf<String?>(null) }
    // orEmpty covers both no selection and a key that places no longer holds.
    val placeEvents = selectedPlaceKey?.let { places[it] }.orEmpty()

    Column(modifier = Modifier.fillMaxSize()) {
        // The map page reports a tapped marker's key, which indexes places directly.
        EventsMapView(
            mapStateJson = mapStateJson,
            onSelectLocation = { key -> selectedPlaceKey = key },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        )
        // With no place selected, the map keeps nearly all the height and the hint takes only its
        // own lines.
        if (placeEvents.isEmpty()) {
            // Counts the events eventMapPlaces dropped for lacking coordinates: 12 filtered events
            // with 9 on the map leave 3 noted in the hint.
            val withoutPlace = filteredEvents.size - places.values.sumOf { it.size }
            Text(
                text = "Toque em um marcador para ver os eventos do local." +
                    if (withoutPlace > 0) " $withoutPlace evento(s) sem localização não aparecem no mapa." else "",
                color = FarolTextMuted,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            )
        } else {
            // The first event's venue stands for the place, with "Local" when it has none.
            Text(
                text = "${placeEvents.first().venue ?: "Local"} · ${placeEvents.size} evento(s)",
                color = FarolTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // The map and this list both take weight 1f, so a selected place splits the height
            // evenly between them.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(bottom = 12.dp)
            ) {
                // Keys are "map_" plus the event id, and the empty set passed for ad positions
                // keeps banners out of this list.
                items(placeEvents.size, key = { index -> "map_${placeEvents[index].id}" }) { index ->
                    EventsItemContent(index, placeEvents, emptySet(), userLocationState, viewModel, eventToSave, eventToHide, eventToReport)
                }
            }
        }
    }
}

/**
 * The filter drawer's content: feed mode, dates, categories, sources, free only, kids only,
 * proximity, reset and close. Its parameters are those EventsScreenSheet passes; the categories
 * come from LocalEventCategories.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun EventFiltersDrawerContent(
    feedMode: String,
    savedCount: Int,
    selectedDatePreset: String,
    selectedCategory: String?,
    availableSources: List<SourceFilterItem>,
    selectedSources: Set<String>,
    isFreeOnly: Boolean,
    isKidsOnly: Boolean,
    isProximityFilterEnabled: Boolean,
    proximityRadiusKm: Float,
    hasUserLocation: Boolean,
    isLocatingUser: Boolean,
    locationError: String?,
    activeFilterCount: Int,
    filteredCount: Int,
    onFeedModeSelect: (String) -> Unit,
    onDatePresetSelect: (String) -> Unit,
    onPickCustomDate: () -> Unit,
    onToggleFreeOnly: () -> Unit,
    onToggleKidsOnly: () -> Unit,
    onToggleProximityFilter: () -> Unit,
    onProximityRadiusChange: (Float) -> Unit,
    onCategorySelect: (String?) -> Unit,
    onToggleSource: (String) -> Unit,
    onResetSourceFilters: () -> Unit,
    onResetAll: () -> Unit,
    onClose: () -> Unit,
    categories: List<String> = LocalEventCategories.current,
) {
    // The whole sheet scrolls vertically, so long category and source lists push the buttons down
    // rather than being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        // Closing is offered both here and as the bottom button.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Filtros", color = FarolTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = "Fechar filtros", tint = FarolTextSecondary)
            }
        }

        DrawerSectionTitle("MOSTRAR")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Feed modes are plain strings, and these three are the ones filterEvents tells apart.
            QuickDatePill("Todos", feedMode == "all") { onFeedModeSelect("all") }
            QuickDatePill("Minha Agenda ($savedCount)", feedMode == "saved") { onFeedModeSelect("saved") }
            QuickDatePill("Para você", feedMode == "foryou") { onFeedModeSelect("foryou") }
        }

        DrawerSectionTitle("DATA")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            eventDatePresets.forEach { item ->
                QuickDatePill(item.label, selectedDatePreset == item.presetKey) { onDatePresetSelect(item.presetKey) }
            }
            // Same rule as the quick strip: a preset outside the list is a picked date and marks
            // this pill selected, and either way a tap runs onPickCustomDate.
            val isPickedDate = eventDatePresets.none { it.presetKey == selectedDatePreset }
            QuickDatePill(
                if (isPickedDate) "📅 ${datePresetLabel(selectedDatePreset)}" else "📅 Escolher data",
                isPickedDate,
                onPickCustomDate
            )
        }

        DrawerSectionTitle("CATEGORIA")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // "Todas" is selected exactly when no category is set.
            QuickDatePill("Todas", selectedCategory == null) { onCategorySelect(null) }
            categories.forEach { category ->
                val selected = selectedCategory == category
                // Tapping the chosen category again clears it.
                QuickDatePill(category, selected) { onCategorySelect(if (selected) null else category) }
            }
        }

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            DrawerSectionTitle("FONTES", Modifier.weight(1f))
            // The reset shortcut shows only while some source is ticked.
            if (selectedSources.isNotEmpty()) {
                TextButton(onClick = onResetSourceFilters) {
                    Text("Todas as fontes", color = FarolAccent, fontSize = 12.sp)
                }
            }
        }
        // Counts come from sourceFilterItems, so they show what each source gives under the other
        // filters.
        availableSources.forEach { source ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggleSource(source.id) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both the row and the checkbox toggle; the checkbox ignores the value it is
                // given, so checked always follows selectedSources.
                Checkbox(
                    checked = source.id in selectedSources,
                    onCheckedChange = { onToggleSource(source.id) },
                    colors = CheckboxDefaults.colors(checkedColor = FarolAccent)
                )
                Text(source.name, color = FarolTextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${source.count}", color = FarolTextMuted, fontSize = 12.sp)
            }
        }

        HorizontalDivider(color = FarolLine, modifier = Modifier.padding(vertical = 10.dp))
        DrawerSwitchRow("Só grátis", isFreeOnly, onToggleFreeOnly)
        DrawerSwitchRow("Só infantil", isKidsOnly, onToggleKidsOnly)
        DrawerSwitchRow("Perto de mim", isProximityFilterEnabled, onToggleProximityFilter)
        // The label uses formatDistanceBadge, so a radius of 3.27 reads "3,3 km" and 0.74 reads
        // "740 m".
        Text(
            text = "Raio: ${formatDistanceBadge(proximityRadiusKm.toDouble())}",
            color = FarolTextSecondary,
            fontSize = 13.sp
        )
        // No steps are set, so the slider yields any float from 0.5 to 20 km, and the label above
        // rounds it.
        Slider(
            value = proximityRadiusKm,
            onValueChange = onProximityRadiusChange,
            valueRange = 0.5f..20f,
            colors = SliderDefaults.colors(thumbColor = FarolAccent, activeTrackColor = FarolAccent)
        )
        // Only one status line shows: an error takes precedence over locating, and the waiting
        // note appears only when neither applies.
        when {
            locationError != null -> Text(locationError, color = FarolError, fontSize = 12.sp)
            isLocatingUser -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(color = FarolAccent, strokeWidth = 2.dp, modifier = Modifier.size(14.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Localizando você...", color = FarolTextMuted, fontSize = 12.sp)
            }
            isProximityFilterEnabled && !hasUserLocation ->
                Text("Aguardando sua localização.", color = FarolTextMuted, fontSize = 12.sp)
        }

        Spacer(modifier = Modifier.height(16.dp))
        // Disabled when no filter counts; the search text is not a counted filter, so a search
        // alone never enables it.
        OutlinedButton(
            onClick = onResetAll,
            enabled = activeFilterCount > 0,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp)
        ) {
            Text(
                if (activeFilterCount > 0) "Limpar filtros ($activeFilterCount)" else "Limpar filtros",
                color = if (activeFilterCount > 0) FarolAccent else FarolTextMuted
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Button(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = FarolAccent, contentColor = FarolBg)
        ) {
            Text("Ver $filteredCount eventos", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The caller's modifier, such as a row weight, comes first, and the title's own padding is added
 * after it.
 */
@Composable
private fun DrawerSectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        color = FarolTextMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp,
        modifier = modifier.padding(top = 14.dp, bottom = 6.dp)
    )
}

@Composable
private fun DrawerSwitchRow(label: String, checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = FarolTextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // onCheckedChange drops the new value and only calls onToggle, so the switch shows
        // whatever checked is passed back.
        Switch(
            checked = checked,
            onCheckedChange = { onToggle() },
            colors = SwitchDefaults.colors(checkedTrackColor = FarolAccent)
        )
    }
}
