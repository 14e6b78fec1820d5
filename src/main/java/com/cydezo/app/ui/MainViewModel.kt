/*
 * Holds the app's UI state as StateFlows, along with the actions that change it: event and cinema
 * listings, their filters, proximity location, account sign-in, saved and hidden events, and
 * feedback or error reports. The init block logs the first screen and launches both loads. It then
 * restores the locally stored counts and user, and last starts filter tracking, which skips each
 * flow's current value and logs only later changes. Each load first shows on-screen data or a disk
 * cache, then always asks the repository for fresh data, and shows the spinner only on a forced
 * refresh or when nothing can be shown. Bookmark, hide and favorite actions change the in-memory
 * sets first, then the user copy and local storage, then the cloud profile in a launched
 * coroutine.
 */
package com.cydezo.app.ui

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cydezo.app.analytics.Analytics
import com.cydezo.app.data.auth.AuthRepository
import com.cydezo.app.data.auth.normalizeEventKey
import com.cydezo.app.data.auth.normalizeTitleKey
import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.EventSource
import com.cydezo.app.data.model.FarolUser
import com.cydezo.app.data.model.FeedbackSubmission
import com.cydezo.app.data.model.Movie
import com.cydezo.app.data.repository.FarolRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * An AndroidViewModel, so the application context is at hand for the repositories, permission
 * checks and the LocationManager without holding an Activity.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Internal rather than private, so it is visible across the module and not only inside this
     * class.
     */
    internal val repository = FarolRepository(application)
    /**
     * Every account action and every saved or hidden preference write in this class goes through
     * this repository: local user, counts, records, and profile sync.
     */
    private val authRepository = AuthRepository(application)

    // Navigation state
    private val _currentTab = MutableStateFlow(AppTab.EVENTOS)
    /**
     * Changed by setTab, and also directly by the two feedback openers, which skip setTab and so
     * log no screen event.
     */
    val currentTab: StateFlow<AppTab> = _currentTab.asStateFlow()

    // Auth state
    internal val _currentUser = MutableStateFlow<FarolUser?>(null)
    val currentUser: StateFlow<FarolUser?> = _currentUser.asStateFlow()

    /**
     * Kept in step with _currentUser by hand: set true on restore and on each sign-in, and false
     * in signOut and deleteAccount.
     */
    val isLoggedIn = MutableStateFlow(false)
    val showAccountSheet = MutableStateFlow(false)
    /**
     * Starts on "signup", and nothing in this class changes it.
     */
    val authTab = MutableStateFlow("signup")
    val isAuthLoading = MutableStateFlow(false)
    val authError = MutableStateFlow<String?>(null)
    val authSuccessMsg = MutableStateFlow<String?>(null)
    /**
     * True only while refreshCloudProfile's coroutine runs. The message is set only when a sync
     * reply is applied.
     */
    val isSyncing = MutableStateFlow(false)
    val syncSuccessMsg = MutableStateFlow<String?>(null)

    // Auth preferences cache
    val savedEventIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Also holds day-scoped keys of the form "key:::date", which hideEventForDay writes and
     * isEventHidden checks.
     */
    val hiddenEventIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Counted apart from the set size, because one bookmark adds up to four keys but raises
     * savedCount by one.
     */
    val savedCount = MutableStateFlow(0)
    val hiddenCount = MutableStateFlow(0)
    val favoriteCategories = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Restored to "all" by resetEventFilters, signOut and deleteAccount.
     */
    val feedMode = MutableStateFlow("all")

    // Events state
    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events.asStateFlow()

    private val _sources = MutableStateFlow<List<EventSource>>(emptyList())
    val sources: StateFlow<List<EventSource>> = _sources.asStateFlow()

    private val _isLoadingEvents = MutableStateFlow(false)
    val isLoadingEvents: StateFlow<Boolean> = _isLoadingEvents.asStateFlow()

    private val _eventsError = MutableStateFlow<String?>(null)
    val eventsError: StateFlow<String?> = _eventsError.asStateFlow()

    // Filters
    val selectedDatePreset = MutableStateFlow("Hoje")
    val selectedCategory = MutableStateFlow<String?>(null)
    val selectedSources = MutableStateFlow<Set<String>>(emptySet())
    val isFreeOnly = MutableStateFlow(false)
    val isKidsOnly = MutableStateFlow(false)
    val searchEventQuery = MutableStateFlow("")
    /**
     * The scope is read only when a global search is logged, so the log tag becomes "busca_" plus
     * whatever scope is set at that moment.
     */
    val globalSearchQuery = MutableStateFlow("")
    val globalSearchScope = MutableStateFlow("eventos")
    val eventsViewMode = MutableStateFlow("list")

    // Proximity Filter
    val isProximityEnabled = MutableStateFlow(false)
    /**
     * A radius in kilometres. Its changes are logged after an 800 ms quiet period, so a slider
     * drag logs once.
     */
    val proximityRadiusKm = MutableStateFlow(1f)
    /**
     * Latitude first, then longitude. Null until the first fix, and disableProximity does not
     * clear it.
     */
    val userLocation = MutableStateFlow<Pair<Double, Double>?>(null)
    val isLocatingUser = MutableStateFlow(false)
    val locationError = MutableStateFlow<String?>(null)

    // Cinema state
    private val _cinemaData = MutableStateFlow<CinemaResponse?>(null)
    val cinemaData: StateFlow<CinemaResponse?> = _cinemaData.asStateFlow()

    private val _isLoadingCinema = MutableStateFlow(false)
    val isLoadingCinema: StateFlow<Boolean> = _isLoadingCinema.asStateFlow()

    private val _cinemaError = MutableStateFlow<String?>(null)
    val cinemaError: StateFlow<String?> = _cinemaError.asStateFlow()

    /**
     * A yyyy-MM-dd string. applyCinemaResponse replaces it when it is null, in the past, or not
     * among the loaded dates.
     */
    val selectedCinemaDate = MutableStateFlow<String?>(null)
    val cinemaViewMode = MutableStateFlow("filmes")
    val isCinemaFreeOnly = MutableStateFlow(false)
    val searchCinemaQuery = MutableStateFlow("")

    // Feedback state
    val feedbackType = MutableStateFlow("sugestao")
    val feedbackComment = MutableStateFlow("")
    val feedbackEmail = MutableStateFlow("")
    val feedbackTargetTitle = MutableStateFlow<String?>(null)
    val feedbackTargetId = MutableStateFlow<String?>(null)
    val feedbackTargetVenue = MutableStateFlow<String?>(null)
    val feedbackTargetCategory = MutableStateFlow<String?>(null)

    private val _isSubmittingFeedback = MutableStateFlow(false)
    val isSubmittingFeedback: StateFlow<Boolean> = _isSubmittingFeedback.asStateFlow()

    private val _feedbackSuccess = MutableStateFlow(false)
    val feedbackSuccess: StateFlow<Boolean> = _feedbackSuccess.asStateFlow()

    private val _feedbackError = MutableStateFlow<String?>(null)
    val feedbackError: StateFlow<String?> = _feedbackError.asStateFlow()

    /**
     * Analytics.init runs before any log call. The two loads only launch coroutines, so the local
     * restore below runs without waiting for the network.
     */
    init {
        Analytics.init(application)
        // Tela inicial = aba padrão.
        Analytics.screen(AppTab.EVENTOS.name.lowercase())
        loadEvents()
        loadCinema()

        // Carregar estados salvos localmente de autenticação
        val localCounts = authRepository.loadCounts()
        // The counts come from local storage even when no user is saved, so they are not read from
        // the user object.
        savedCount.value = localCounts.first
        hiddenCount.value = localCounts.second

        val localUser = authRepository.loadSavedUser()
        // A saved user restores the sets from its own fields. The email prefills the feedback form
        // so the person does not have to type it.
        if (localUser != null) {
            _currentUser.value = localUser
            isLoggedIn.value = true
            savedEventIds.value = localUser.savedEventIds
            hiddenEventIds.value = localUser.hiddenEventIds
            favoriteCategories.value = localUser.favoriteCategories.toSet()
            feedbackEmail.value = localUser.email

            // Liga os eventos do usuário ao id estável (uid).
            Analytics.setUserId(localUser.uid)

            // Auto-refresh agenda silently in background
            refreshCloudProfile()
        }

        // Started after the restore above, so the collectors are set up once the initial state is
        // in place.
        trackFilterChanges()
    }

    /** Executa [block] a cada mudança de valor de [flow] (pula o estado inicial).
     *  Usado para medir o uso de filtros/busca sem registrar a carga inicial. */
    private fun <T> onChange(flow: Flow<T>, debounceMs: Long = 0, block: (T) -> Unit) {
        // The collector runs for the life of viewModelScope. drop(1) skips the value a StateFlow
        // hands to every new collector, so only later changes reach block. With debounceMs above
        // 0, only the last value of a burst is passed on. For example, typing "rock" within 1500
        // ms gives a single call with "rock".
        viewModelScope.launch {
            val base = flow.drop(1).distinctUntilChanged()
            val pipeline = if (debounceMs > 0) base.debounce(debounceMs) else base
            pipeline.collect { block(it) }
        }
    }

    /**
     * logFilter turns value into a string with toString, and a null value stays null in the
     * parameter map.
     */
    companion object {
        // In the companion, so that the filter callbacks outside the view model log the same way.
        internal fun logFilter(filterType: String, value: Any?, tab: String = "eventos") {
            Analytics.log(
                "filter_used",
                mapOf("filter_type" to filterType, "value" to value?.toString(), "tab" to tab),
            )
        }
    }

    /** Mede QUAIS filtros e buscas a pessoa usa, na aba de Eventos e no Cinema. */
    private fun trackFilterChanges() {
        // ── Eventos ──
        onChange(selectedDatePreset) { logFilter("date_preset", it) }
        onChange(selectedCategory) { logFilter("category", it) }
        // The ids are sorted before joining, so the same set always logs the same string whatever
        // the toggle order: {"b","a"} logs "a,b".
        onChange(selectedSources) { s -> logFilter("sources", s.sorted().joinToString(",")) }
        onChange(isFreeOnly) { logFilter("free_only", it) }
        // Cinema filters pass tab = "cinema", and all others keep the default "eventos".
        onChange(isCinemaFreeOnly) { logFilter("cinema_free_only", it, tab = "cinema") }
        onChange(isKidsOnly) { logFilter("kids_only", it) }
        onChange(isProximityEnabled) { logFilter("proximity", it) }
        // The radius waits 800 ms of quiet, so only the value where the slider stops is logged.
        onChange(proximityRadiusKm, debounceMs = 800) { logFilter("proximity_radius_km", it) }
        onChange(feedMode) { logFilter("feed_mode", it) }
        onChange(eventsViewMode) { logFilter("events_view_mode", it) }
        onChange(cinemaViewMode) { logFilter("cinema_view_mode", it, tab = "cinema") }

        // ── Buscas (debounce = 1,5s) ──
        onChange(searchEventQuery, debounceMs = 1500) { q ->
            if (q.trim().length >= 3) logFilter("events_search", q.trim().lowercase())
        }
        // A search is logged only after 1.5 s of quiet and when its trimmed text has three or more
        // characters. The text is logged trimmed and lowercased: "  Rock " logs "rock", while "ab"
        // logs nothing.
        onChange(searchCinemaQuery, debounceMs = 1500) { q ->
            if (q.trim().length >= 3) logFilter("cinema_search", q.trim().lowercase(), tab = "cinema")
        }

        // ── Busca global (aba de busca unificada) ──
        onChange(globalSearchQuery, debounceMs = 1500) { q ->
            if (q.trim().length >= 3) {
                // Global searches use the "search" event instead of logFilter, with the current
                // scope folded into the tab value.
                Analytics.log(
                    "search",
                    mapOf(
                        "search_term" to q.trim().lowercase(),
                        "tab" to "busca_${globalSearchScope.value}",
                    ),
                )
            }
        }

        // ── Cinema: data selecionada, comparada ao último valor visto ──
        viewModelScope.launch {
            // Tracked by hand instead of with onChange. The value at start is taken as seen, so
            // only later changes log, including a date that applyCinemaResponse picks
            // automatically.
            var lastDate = selectedCinemaDate.value
            selectedCinemaDate.collect { value ->
                if (value != lastDate) {
                    lastDate = value
                    logFilter("cinema_date", value, tab = "cinema")
                }
            }
        }
    }

    // Actions
    fun setTab(tab: AppTab) {
        // The screen is logged only on a real tab change, while the assignment happens every time.
        if (_currentTab.value != tab) {
            Analytics.screen(tab.name.lowercase())
        }
        _currentTab.value = tab
    }

    fun dismissAccountSheet() {
        showAccountSheet.value = false
    }

    /**
     * Refreshes events without blocking the screen. A forced refresh logs "refresh" and shows the
     * spinner. A plain call with events on screen fetches silently. A first call tries the disk
     * cache and shows the spinner only when the cache is empty. Every branch then calls getEvents.
     */
    fun loadEvents(forceRefresh: Boolean = false) {
        if (forceRefresh) {
            Analytics.log("refresh", mapOf("tab" to "eventos"))
        }
        viewModelScope.launch {
            // Any old error is cleared before the fetch, so a later success never shows a stale
            // error.
            _eventsError.value = null
            // Stale means events are already on screen and this is not a forced refresh. In that
            // case the old list stays visible while the fetch runs.
            val stale = !forceRefresh && _events.value.isNotEmpty()
            if (stale) {
                // Stale-while-revalidate: dados de _events ainda valem,
                // então buscamos o servidor em silêncio sem mostrar spinner de topo.
            } else if (forceRefresh) {
                _isLoadingEvents.value = true
            } else {
                // Tenta servir o cache persistido ANTES de mostrar o "Carregando...".
                val cached = repository.getCachedEvents()
                // A cache with no events counts as nothing, so the spinner still shows.
                if (cached != null && cached.events.isNotEmpty()) {
                    _events.value = cached.events
                    // An empty source list never replaces known sources, here or after the fetch.
                    if (cached.sources.isNotEmpty()) _sources.value = cached.sources
                    _isLoadingEvents.value = false
                } else {
                    // Só mostra "Carregando..." se o cache não rendeu nada.
                    _isLoadingEvents.value = true
                }
            }
            // Called in every branch, with true.
            val result = repository.getEvents(true)
            result.onSuccess { response ->
                _events.value = response.events
                if (response.sources.isNotEmpty()) _sources.value = response.sources
                _isLoadingEvents.value = false
            }.onFailure { err ->
                if (_events.value.isEmpty()) {
                    _eventsError.value = err.localizedMessage ?: "Erro ao carregar eventos"
                }
                _isLoadingEvents.value = false
            }
        }
    }

    fun toggleSourceFilter(sourceId: String) {
        // Works on a copy and assigns a new set, so the old value is left untouched and the
        // StateFlow sees a different set to emit.
        val current = selectedSources.value.toMutableSet()
        if (current.contains(sourceId)) current.remove(sourceId) else current.add(sourceId)
        selectedSources.value = current
    }

    fun clearSourceFilters() {
        selectedSources.value = emptySet()
    }

    /**
     * Resets the event filters and the proximity toggle. Searches, the radius and the last known
     * location are left as they are.
     */
    fun resetEventFilters() {
        selectedDatePreset.value = "Hoje"
        selectedCategory.value = null
        selectedSources.value = emptySet()
        isFreeOnly.value = false
        isKidsOnly.value = false
        feedMode.value = "all"
        isProximityEnabled.value = false
        locationError.value = null
    }

    /**
     * Needs fine or coarse permission already granted; it only checks for it and never asks. The
     * filter is switched on before any location is known. With enableFilter false, only the
     * location is refreshed. A cached fix is shown at once, while a live one-shot request runs
     * with a 15-second limit.
     */
    fun enableProximityAndLocate(enableFilter: Boolean = true) {
        val context = getApplication<Application>()
        val fineLocation = Manifest.permission.ACCESS_FINE_LOCATION
        val coarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION

        // Either grant is enough, so a coarse-only grant still goes on to the providers below.
        val hasFine = ContextCompat.checkSelfPermission(context, fineLocation) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, coarseLocation) == PackageManager.PERMISSION_GRANTED

        if (!hasFine && !hasCoarse) {
            locationError.value = "Permissão de localização necessária."
            return
        }

        locationError.value = null
        if (enableFilter) {
            isProximityEnabled.value = true
        }

        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            
            // Tentar pegar última localização conhecida primeiro
            var cachedLoc: Location? = null
            // Each provider's last fix is compared by time, and the newest wins. If GPS has a fix
            // at time 100 and the network has one at time 200, the network fix is used.
            val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            for (provider in providers) {
                // An exception on one provider skips only that provider, and the loop goes on to
                // the next.
                try {
                    val loc = locationManager.getLastKnownLocation(provider)
                    if (loc != null) {
                        if (cachedLoc == null || loc.time > cachedLoc.time) {
                            cachedLoc = loc
                        }
                    }
                } catch (_: Exception) {}
            }

            // The locating spinner is shown only when there is no cached fix to display meanwhile.
            if (cachedLoc != null) {
                userLocation.value = Pair(cachedLoc.latitude, cachedLoc.longitude)
            } else {
                isLocatingUser.value = true
            }

            // A one-shot listener: it removes itself after the first fix. If the provider is
            // switched off, it ends the spinner and shows an error.
            val singleListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    userLocation.value = Pair(location.latitude, location.longitude)
                    isLocatingUser.value = false
                    try {
                        locationManager.removeUpdates(this)
                    } catch (_: Exception) {}
                }
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {
                    isLocatingUser.value = false
                    locationError.value = "GPS desativado. Ative a localização no seu celular."
                }
            }

            // Network is tried before GPS when both are on. The passive provider is read only for
            // cached fixes and is never asked for updates.
            val provider = when {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                else -> null
            }

            if (provider != null) {
                // A minimum time and distance of zero deliver the first fix as soon as one exists.
                // The main looper runs the callbacks on the main thread, where the StateFlow
                // writes happen.
                locationManager.requestLocationUpdates(
                    provider,
                    0L,
                    0f,
                    singleListener,
                    Looper.getMainLooper()
                )

                // Shield: desativar se o GPS demorar mais de 15 seg para retornar a localização
                viewModelScope.launch {
                    // After 15 s the request is dropped in any case, also when a cached fix was
                    // shown. The error shows only if still locating with no location at all.
                    delay(15000)
                    // removeUpdates may run after the listener has already removed itself, so it
                    // is wrapped like the other calls.
                    try {
                        locationManager.removeUpdates(singleListener)
                    } catch (_: Exception) {}
                    if (isLocatingUser.value && userLocation.value == null) {
                        isLocatingUser.value = false
                        locationError.value = "Não foi possível capturar seu GPS. Verifique se o GPS está ativo."
                    }
                }
            } else {
                // With no enabled provider, the error shows only if no location is known; a cached
                // or earlier fix stays usable for the filter.
                if (userLocation.value == null) {
                    isLocatingUser.value = false
                    locationError.value = "Ative o GPS/Localização do seu celular para filtrar por proximidade."
                }
            }
        } catch (e: Exception) {
            // Any exception thrown by the location manager calls above ends the spinner and shows
            // its message.
            isLocatingUser.value = false
            locationError.value = "Erro ao acessar localização: ${e.localizedMessage}"
        }
    }

    /**
     * Leaves userLocation in place, so the last point is still known if proximity is switched on
     * again.
     */
    fun disableProximity() {
        isProximityEnabled.value = false
        isLocatingUser.value = false
        locationError.value = null
    }

    private fun applyCinemaResponse(resp: CinemaResponse) {
        // Today's date in the device's time zone. With the yyyy-MM-dd format, string comparison
        // follows date order, so every date earlier than today sorts below todayStr.
        val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val filteredDates = resp.dates.filter { it >= todayStr }
        // If every date is already past, the full list is kept so the cinema tab still has dates
        // to show.
        val fallbackDates = if (filteredDates.isEmpty()) resp.dates else filteredDates
        val updatedResp = resp.copy(dates = fallbackDates)
        _cinemaData.value = updatedResp

        val currentSel = selectedCinemaDate.value
        // The selection is replaced when it is null, before today, or missing from the list, and
        // kept while it is still valid. With an empty list, it is left as it was.
        if (currentSel == null || currentSel < todayStr || !fallbackDates.contains(currentSel)) {
            if (fallbackDates.isNotEmpty()) {
                selectedCinemaDate.value = fallbackDates.first()
            }
        }
    }

    /**
     * Follows the same order as loadEvents, but logs no "refresh" event. The cache counts only
     * when it has theaters, and both the cache and the fresh reply pass through
     * applyCinemaResponse so the date list and selection stay consistent.
     */
    fun loadCinema(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _cinemaError.value = null
            val stale = !forceRefresh && _cinemaData.value != null
            if (stale) {
                // Stale-while-revalidate: dado já exibido, refresca em background.
            } else if (forceRefresh) {
                _isLoadingCinema.value = true
            } else {
                // Mesmo raciocínio de loadEvents: cache em disco primeiro, só mostra
                // o spinner se de fato não houver nada para exibir.
                val cached = repository.getCachedCinema()
                if (cached != null && cached.theaters.isNotEmpty()) {
                    applyCinemaResponse(cached)
                    _isLoadingCinema.value = false
                } else {
                    _isLoadingCinema.value = true
                }
            }
            val result = repository.getCinema(true)
            result.onSuccess { resp ->
                applyCinemaResponse(resp)
                _isLoadingCinema.value = false
            }.onFailure { err ->
                if (_cinemaData.value == null) {
                    _cinemaError.value = err.localizedMessage ?: "Erro ao carregar cinemas"
                }
                _isLoadingCinema.value = false
            }
        }
    }

    /**
     * Without a signed-in user or an idToken, it returns at once and leaves isSyncing untouched.
     * Otherwise the cloud profile replaces the local sets and counts.
     */
    fun refreshCloudProfile() {
        val user = _currentUser.value ?: return
        val token = user.idToken ?: return
        viewModelScope.launch {
            isSyncing.value = true
            syncSuccessMsg.value = null
            val profile = authRepository.refreshProfile(token, user.uid, user.refreshToken)
            // A null profile ends the sync with no message and no error. A sign-out while the
            // request was in flight wins: the reply is dropped, with the caches it wrote back.
            if (profile != null && _currentUser.value == null) authRepository.signOut()
            // The uid check drops a reply that arrives after a different user signed in while the
            // request ran.
            if (profile != null && _currentUser.value?.uid == user.uid) {
                // A missing cloud name keeps the local one, and an empty cloud category list keeps
                // the local categories. The cloud can therefore fill in these values but never
                // blank them.
                val newDisplayName = profile.name ?: user.displayName
                val newCategories = profile.categories.ifEmpty { user.favoriteCategories }

                // Saved and hidden keys are replaced by the cloud ones outright. The admin flag is
                // OR-ed, so a local true stays true.
                val updatedUser = user.copy(
                    displayName = newDisplayName,
                    favoriteCategories = newCategories,
                    savedEventIds = profile.savedLookupKeys,
                    hiddenEventIds = profile.hiddenLookupKeys,
                    isAdmin = profile.isAdmin || user.isAdmin
                )
                _currentUser.value = updatedUser
                savedEventIds.value = profile.savedLookupKeys
                hiddenEventIds.value = profile.hiddenLookupKeys
                savedCount.value = profile.savedCount
                hiddenCount.value = profile.hiddenCount
                favoriteCategories.value = updatedUser.favoriteCategories.toSet()
                // The merged user and counts are written locally, so the next start restores the
                // synced state before any network call.
                authRepository.saveUserLocally(updatedUser)
                authRepository.saveCounts(profile.savedCount, profile.hiddenCount)

                syncSuccessMsg.value = "Sincronizado! ${profile.savedCount} na Minha Agenda, ${profile.hiddenCount} ocultos."
            }
            isSyncing.value = false
        }
    }

    /**
     * Only email and password are checked for blanks; the name is passed on as given. The check
     * runs before any loading state is set.
     */
    fun createAccount(name: String, email: String, pass: String) {
        if (email.isBlank() || pass.isBlank()) {
            authError.value = "Por favor preencha e-mail e senha."
            return
        }
        viewModelScope.launch {
            isAuthLoading.value = true
            authError.value = null
            authSuccessMsg.value = null
            val result = authRepository.createAccount(name, email, pass)
            // This success branch fills the same flows as the restore in init and the two sign-in
            // methods, so a change to one of them needs the same change in the others.
            result.onSuccess { user ->
                Analytics.log("sign_up", mapOf("method" to "email"))
                Analytics.setUserId(user.uid)
                _currentUser.value = user
                isLoggedIn.value = true
                favoriteCategories.value = user.favoriteCategories.toSet()
                savedEventIds.value = user.savedEventIds
                hiddenEventIds.value = user.hiddenEventIds
                // The counts come from local storage rather than from the returned user.
                val localCounts = authRepository.loadCounts()
                savedCount.value = localCounts.first
                hiddenCount.value = localCounts.second
                feedbackEmail.value = user.email
                isAuthLoading.value = false
                showAccountSheet.value = false
            }.onFailure { err ->
                isAuthLoading.value = false
                authError.value = err.message ?: "Erro ao criar conta."
            }
        }
    }

    /**
     * Same blank check and the same state fill as createAccount; only the repository call, the
     * logged event and the error text differ.
     */
    fun signIn(email: String, pass: String) {
        if (email.isBlank() || pass.isBlank()) {
            authError.value = "Por favor preencha e-mail e senha."
            return
        }
        viewModelScope.launch {
            isAuthLoading.value = true
            authError.value = null
            authSuccessMsg.value = null
            val result = authRepository.signIn(email, pass)
            result.onSuccess { user ->
                Analytics.log("login", mapOf("method" to "email"))
                Analytics.setUserId(user.uid)
                _currentUser.value = user
                isLoggedIn.value = true
                favoriteCategories.value = user.favoriteCategories.toSet()
                savedEventIds.value = user.savedEventIds
                hiddenEventIds.value = user.hiddenEventIds
                val localCounts = authRepository.loadCounts()
                savedCount.value = localCounts.first
                hiddenCount.value = localCounts.second
                feedbackEmail.value = user.email
                isAuthLoading.value = false
                showAccountSheet.value = false
            }.onFailure { err ->
                isAuthLoading.value = false
                authError.value = err.message ?: "Erro ao entrar."
            }
        }
    }

    /**
     * Entra com Google a partir de um ID token do Google.
     */
    fun signInWithGoogle(googleIdToken: String) {
        // There is no blank check here; the token goes straight to the repository.
        viewModelScope.launch {
            isAuthLoading.value = true
            authError.value = null
            authSuccessMsg.value = null
            val result = authRepository.signInWithGoogle(googleIdToken)
            result.onSuccess { user ->
                Analytics.log("login", mapOf("method" to "google"))
                Analytics.setUserId(user.uid)
                _currentUser.value = user
                isLoggedIn.value = true
                favoriteCategories.value = user.favoriteCategories.toSet()
                savedEventIds.value = user.savedEventIds
                hiddenEventIds.value = user.hiddenEventIds
                val localCounts = authRepository.loadCounts()
                savedCount.value = localCounts.first
                hiddenCount.value = localCounts.second
                feedbackEmail.value = user.email
                isAuthLoading.value = false
                showAccountSheet.value = false
            }.onFailure { err ->
                isAuthLoading.value = false
                authError.value = err.message ?: "Erro ao entrar com Google."
            }
        }
    }

    /**
     * Success shows a message with the email. Sign-in state is not touched.
     */
    fun sendPasswordReset(email: String) {
        if (email.isBlank()) {
            authError.value = "Informe seu e-mail para recuperar a senha."
            return
        }
        viewModelScope.launch {
            isAuthLoading.value = true
            authError.value = null
            authSuccessMsg.value = null
            val result = authRepository.sendPasswordReset(email)
            result.onSuccess {
                isAuthLoading.value = false
                authSuccessMsg.value = "Link de recuperação enviado para $email! Verifique sua caixa de entrada."
            }.onFailure { err ->
                isAuthLoading.value = false
                authError.value = err.message ?: "Erro ao enviar e-mail."
            }
        }
    }

    /**
     * Runs synchronously with no network wait. It clears the user, sets and counts, and feedMode.
     * The feedback email and the other filters are kept.
     */
    fun signOut() {
        Analytics.log("logout")
        Analytics.setUserId(null)
        authRepository.signOut()
        _currentUser.value = null
        isLoggedIn.value = false
        savedEventIds.value = emptySet()
        hiddenEventIds.value = emptySet()
        savedCount.value = 0
        hiddenCount.value = 0
        favoriteCategories.value = emptySet()
        feedMode.value = "all"
        showAccountSheet.value = false
    }

    /**
     * With no user it just signs out. Otherwise it calls onComplete(true, null) once the repository
     * has deleted the account, or onComplete(false, message) with the session kept as it was.
     */
    fun deleteAccount(onComplete: (Boolean, String?) -> Unit = { _, _ -> }) {
        val user = _currentUser.value
        if (user == null) {
            signOut()
            onComplete(true, null)
            return
        }
        viewModelScope.launch {
            isAuthLoading.value = true
            // onFailure is inline, so return@launch ends the coroutine here and the local state
            // stays signed in.
            authRepository.deleteAccount(user).onFailure { err ->
                isAuthLoading.value = false
                onComplete(false, err.localizedMessage)
                return@launch
            }
            // Reached only after a successful delete. It clears the same flows as signOut, then
            // closes the sheet and reports success.
            Analytics.log("account_deleted")
            Analytics.setUserId(null)
            _currentUser.value = null
            isLoggedIn.value = false
            savedEventIds.value = emptySet()
            hiddenEventIds.value = emptySet()
            savedCount.value = 0
            hiddenCount.value = 0
            favoriteCategories.value = emptySet()
            feedMode.value = "all"
            isAuthLoading.value = false
            showAccountSheet.value = false
            onComplete(true, null)
        }
    }

    /**
     * Any of the four stored key forms counts as a match. Because of this, a different event with
     * the same normalized title, or the same title and venue, also reads as bookmarked.
     */
    fun isEventBookmarked(event: Event): Boolean {
        val current = savedEventIds.value
        if (current.isEmpty()) return false
        if (current.contains(event.id)) return true
        val titleKey = normalizeTitleKey(event.title)
        if (current.contains(titleKey) || current.contains("title:::$titleKey")) return true
        if (current.contains(normalizeEventKey(event.title, event.venue))) return true
        return false
    }

    /**
     * Checks only the exact id, with none of the title or fingerprint keys.
     */
    fun isEventBookmarked(eventId: String): Boolean {
        return savedEventIds.value.contains(eventId)
    }

    /**
     * Checks the same whole-event keys as isEventBookmarked, then, when the event has a date, the
     * day-scoped keys for that date written by hideEventForDay.
     */
    fun isEventHidden(event: Event): Boolean {
        val current = hiddenEventIds.value
        if (current.isEmpty()) return false
        if (current.contains(event.id)) return true
        val titleKey = normalizeTitleKey(event.title)
        if (current.contains(titleKey) || current.contains("title:::$titleKey")) return true
        if (current.contains(normalizeEventKey(event.title, event.venue))) return true
        if (event.date.isNotBlank()) {
            if (current.contains("$titleKey:::${event.date}")) return true
            if (current.contains("${event.id}:::${event.date}")) return true
        }
        return false
    }

    /**
     * Logs the action first, using the state before the toggle. Removing drops every key form of
     * the event, and adding writes only the non-blank ones. savedCount never goes below 0. The
     * bookmark record is written whether or not anyone is signed in; the user copy, local save and
     * cloud sync happen only with a user.
     */
    fun toggleBookmark(event: Event) {
        val isBookmarked = isEventBookmarked(event)
        Analytics.log(
            "event_action",
            Analytics.eventParams(event) + ("action" to if (isBookmarked) "unsave" else "save"),
        )
        val currentSaved = savedEventIds.value.toMutableSet()
        val titleKey = normalizeTitleKey(event.title)
        val fingerprint = normalizeEventKey(event.title, event.venue)

        if (isBookmarked) {
            currentSaved.remove(event.id)
            if (titleKey.isNotBlank()) {
                currentSaved.remove(titleKey)
                currentSaved.remove("title:::$titleKey")
            }
            if (fingerprint.isNotBlank()) {
                currentSaved.remove(fingerprint)
            }
            savedCount.value = (savedCount.value - 1).coerceAtLeast(0)
            authRepository.removeBookmarkRecord(event)
        } else {
            // Blank ids and keys are skipped, so an event with an empty title adds no title
            // entries.
            if (event.id.isNotBlank()) currentSaved.add(event.id)
            if (titleKey.isNotBlank()) {
                currentSaved.add(titleKey)
                currentSaved.add("title:::$titleKey")
            }
            if (fingerprint.isNotBlank()) {
                currentSaved.add(fingerprint)
            }
            savedCount.value += 1
            authRepository.addBookmarkRecord(event)
        }

        // The in-memory set changes first, so the screen updates without waiting for storage or
        // the cloud sync.
        savedEventIds.value = currentSaved
        val user = _currentUser.value
        if (user != null) {
            val updatedUser = user.copy(savedEventIds = currentSaved)
            _currentUser.value = updatedUser
            authRepository.saveUserLocally(updatedUser)
            authRepository.saveCounts(savedCount.value, hiddenCount.value)
            viewModelScope.launch {
                // The cloud write runs in its own coroutine. Its result is not checked, and the
                // local state stands either way.
                authRepository.syncProfileToFirestore(updatedUser)
            }
        }
    }

    /**
     * Toggles only when the current state differs, so calling it twice with the same value changes
     * nothing.
     */
    fun setEventBookmarked(event: Event, bookmarked: Boolean) {
        if (isEventBookmarked(event) != bookmarked) {
            toggleBookmark(event)
        }
    }

    /**
     * Adds every non-blank key form of the event to the hidden set. hiddenCount goes up by one per
     * call, independent of the set's size.
     */
    fun hideEvent(event: Event) {
        Analytics.log(
            "event_action",
            Analytics.eventParams(event) + ("action" to "remove"),
        )
        val currentHidden = hiddenEventIds.value.toMutableSet()
        val titleKey = normalizeTitleKey(event.title)
        val fingerprint = normalizeEventKey(event.title, event.venue)

        if (event.id.isNotBlank()) currentHidden.add(event.id)
        if (titleKey.isNotBlank()) {
            currentHidden.add(titleKey)
            currentHidden.add("title:::$titleKey")
        }
        if (fingerprint.isNotBlank()) {
            currentHidden.add(fingerprint)
        }

        hiddenEventIds.value = currentHidden
        hiddenCount.value += 1
        authRepository.addRemovedRecord(event)

        val user = _currentUser.value
        if (user != null) {
            val updatedUser = user.copy(hiddenEventIds = currentHidden)
            _currentUser.value = updatedUser
            authRepository.saveUserLocally(updatedUser)
            authRepository.saveCounts(savedCount.value, hiddenCount.value)
            viewModelScope.launch {
                authRepository.syncProfileToFirestore(updatedUser)
            }
        }
    }

    /**
     * Writes only day-scoped keys, such as titlekey:::date and id:::date. isEventHidden builds
     * those keys from event.date, so a date passed here hides only events whose own date matches
     * it.
     */
    fun hideEventForDay(event: Event, date: String = event.date) {
        Analytics.log(
            "event_action",
            Analytics.eventParams(event) + ("action" to "hide_day"),
        )
        val currentHidden = hiddenEventIds.value.toMutableSet()
        val titleKey = normalizeTitleKey(event.title)

        if (titleKey.isNotBlank()) {
            currentHidden.add("$titleKey:::$date")
        }
        if (event.id.isNotBlank()) {
            currentHidden.add("${event.id}:::$date")
        }

        hiddenEventIds.value = currentHidden
        hiddenCount.value += 1
        authRepository.addHiddenDayRecord(event, date)

        val user = _currentUser.value
        if (user != null) {
            val updatedUser = user.copy(hiddenEventIds = currentHidden)
            _currentUser.value = updatedUser
            authRepository.saveUserLocally(updatedUser)
            authRepository.saveCounts(savedCount.value, hiddenCount.value)
            viewModelScope.launch {
                authRepository.syncProfileToFirestore(updatedUser)
            }
        }
    }

    /**
     * Empties the whole hidden set, both whole-event and day-scoped keys, and writes a hidden
     * count of 0 locally.
     */
    fun clearHiddenEvents() {
        hiddenEventIds.value = emptySet()
        hiddenCount.value = 0
        authRepository.clearRemovedRecords()
        val user = _currentUser.value
        if (user != null) {
            val updatedUser = user.copy(hiddenEventIds = emptySet())
            _currentUser.value = updatedUser
            authRepository.saveUserLocally(updatedUser)
            authRepository.saveCounts(savedCount.value, 0)
            viewModelScope.launch {
                authRepository.syncProfileToFirestore(updatedUser)
            }
        }
    }

    /**
     * The logged state is read after the toggle, so it shows the new state. Counts do not change
     * here, so saveCounts is not called.
     */
    fun toggleFavoriteCategory(category: String) {
        val currentFavs = favoriteCategories.value.toMutableSet()
        if (currentFavs.contains(category)) {
            currentFavs.remove(category)
        } else {
            currentFavs.add(category)
        }
        Analytics.log(
            "favorite_category",
            mapOf("category" to category, "state" to if (currentFavs.contains(category)) "on" else "off"),
        )
        favoriteCategories.value = currentFavs

        val user = _currentUser.value
        if (user != null) {
            // The set goes back to the user as a list, so the stored order follows the set's
            // iteration order.
            val updatedUser = user.copy(favoriteCategories = currentFavs.toList())
            _currentUser.value = updatedUser
            authRepository.saveUserLocally(updatedUser)
            viewModelScope.launch {
                authRepository.syncProfileToFirestore(updatedUser)
            }
        }
    }

    /**
     * Sets _currentTab directly rather than through setTab, so no screen event is logged. The
     * email field is kept, while the comment and the previous result are cleared.
     */
    fun openFeedbackForEvent(event: Event) {
        Analytics.log("feedback_open", mapOf("type" to "erro_evento", "target_title" to event.title))
        feedbackType.value = "erro_evento"
        feedbackTargetId.value = event.id
        feedbackTargetTitle.value = event.title
        feedbackTargetVenue.value = event.venue
        feedbackTargetCategory.value = event.category
        feedbackComment.value = ""
        _feedbackSuccess.value = false
        _feedbackError.value = null
        _currentTab.value = AppTab.FEEDBACK
    }

    fun openFeedbackForMovie(movie: Movie) {
        Analytics.log("feedback_open", mapOf("type" to "erro_cinema", "target_title" to movie.title))
        feedbackType.value = "erro_cinema"
        // A movie without an id uses its title as the target id.
        feedbackTargetId.value = movie.id ?: movie.title
        feedbackTargetTitle.value = movie.title
        feedbackTargetVenue.value = null
        feedbackTargetCategory.value = "Cinema"
        feedbackComment.value = ""
        _feedbackSuccess.value = false
        _feedbackError.value = null
        _currentTab.value = AppTab.FEEDBACK
    }

    fun clearFeedbackTarget() {
        feedbackTargetId.value = null
        feedbackTargetTitle.value = null
        feedbackTargetVenue.value = null
        feedbackTargetCategory.value = null
    }

    /**
     * Trims the comment and rejects it if empty before any loading state is set. On success the
     * comment is cleared, while the type and target stay for a follow-up.
     */
    fun submitFeedback() {
        val comment = feedbackComment.value.trim()
        if (comment.isEmpty()) {
            _feedbackError.value = "Por favor, digite seu comentário ou descrição do erro."
            return
        }
        viewModelScope.launch {
            _isSubmittingFeedback.value = true
            _feedbackError.value = null
            _feedbackSuccess.value = false

            // The typed email wins after trimming. A blank field falls back to the user's email,
            // or null. For example, "  " becomes empty, then null, then the user's email.
            val emailToSubmit = feedbackEmail.value.trim().ifEmpty { null } ?: _currentUser.value?.email

            val submission = FeedbackSubmission(
                type = feedbackType.value,
                comment = comment,
                email = emailToSubmit,
                userName = _currentUser.value?.displayName ?: "Usuário Android Nativo",
                targetId = feedbackTargetId.value,
                targetTitle = feedbackTargetTitle.value,
                targetVenue = feedbackTargetVenue.value,
                targetCategory = feedbackTargetCategory.value,
                status = "novo",
                platform = "Android App (100% Nativo)",
                deviceModel = Build.MODEL,
                androidVersion = Build.VERSION.RELEASE
            )

            val result = repository.submitFeedback(submission)
            result.onSuccess {
                _isSubmittingFeedback.value = false
                _feedbackSuccess.value = true
                feedbackComment.value = ""
            }.onFailure { err ->
                _isSubmittingFeedback.value = false
                _feedbackError.value = err.localizedMessage ?: "Erro ao enviar feedback"
            }
        }
    }

    /**
     * Clears the result, the comment and the target. The type and email are kept.
     */
    fun resetFeedbackState() {
        _feedbackSuccess.value = false
        _feedbackError.value = null
        feedbackComment.value = ""
        clearFeedbackTarget()
    }

    // ── Reportar problema ──────────────────
    fun submitEventErrorReport(
        event: Event,
        errorTypes: List<String>,
        suggestedCategory: String?,
        details: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // Rejects only when all three inputs are empty; any one of them is enough to send.
        if (errorTypes.isEmpty() && suggestedCategory.isNullOrBlank() && details.isBlank()) {
            onComplete(false, "Selecione ao menos o tipo de erro ou descreva o problema.")
            return
        }

        // Renames known labels to other labels; anything not listed passes through unchanged.
        val mappedErrors = errorTypes.map { type ->
            when (type) {
                "Endereço incorreto" -> "Local / Bairro errado"
                "Erro de categoria" -> "Categoria errada"
                "Evento cancelado / encerrado" -> "Evento esgotado"
                "Data ou horário incorreto" -> "Horário incorreto"
                "Link quebrado ou errado" -> "Página offline / Erro 404"
                else -> type
            }
        }

        val mutableErrors = mappedErrors.toMutableList()
        if (!suggestedCategory.isNullOrBlank()) {
            // A suggested category is added both to the error list and, with the current category,
            // to the comment.
            mutableErrors += "Sugestão: $suggestedCategory"
        }

        val commentParts = mutableListOf<String>()
        if (!suggestedCategory.isNullOrBlank()) {
            commentParts += "Categoria sugerida: $suggestedCategory (atual: ${event.category})"
        }
        if (details.isNotBlank()) {
            commentParts += details.trim()
        }
        // The parts are joined with " | ". For example, suggestion "Teatro" on an event in "Show"
        // with details " x " gives "Categoria sugerida: Teatro (atual: Show) | x".
        val combinedComment = commentParts.joinToString(" | ")

        val titleKey = normalizeEventKey(event.title, event.venue)
        // Collects every loaded event with the same id or the same title-and-venue fingerprint, so
        // repeated listings of one event are reported together. If none are loaded, the list falls
        // back to the single event id.
        val updateIds = _events.value
            .filter { it.id == event.id || (titleKey.isNotBlank() && normalizeEventKey(it.title, it.venue) == titleKey) }
            .map { it.id }
            .ifEmpty { listOf(event.id) }

        Analytics.log(
            "event_error_report",
            mapOf("event_id" to event.id, "title" to event.title, "errors" to mutableErrors.joinToString(",")),
        )
        viewModelScope.launch {
            // onComplete is passed on, so the caller's result comes from this call.
            sendEventErrorReport(
                event, updateIds, suggestedCategory, mutableErrors, combinedComment,
                onComplete,
            )
        }
    }

    fun submitMovieErrorReport(
        movie: Movie,
        errorTypes: List<String>,
        details: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // The comment is built first, and the emptiness check runs on it. With no types and blank
        // details it is empty and the report is rejected.
        val commentParts = mutableListOf<String>()
        if (errorTypes.isNotEmpty()) commentParts += "Problemas: ${errorTypes.joinToString(", ")}"
        if (details.isNotBlank()) commentParts += "Detalhes: ${details.trim()}"
        val combinedComment = commentParts.joinToString(" | ")
        if (combinedComment.isBlank()) {
            onComplete(false, "Selecione ao menos o tipo de erro ou descreva o problema.")
            return
        }

        Analytics.log(
            "movie_error_report",
            mapOf("movie_id" to (movie.id ?: ""), "title" to movie.title, "errors" to errorTypes.joinToString(",")),
        )
        viewModelScope.launch {
            // As with events, onComplete is handed to the send call, which provides the result.
            sendMovieErrorReport(combinedComment, movie, onComplete)
        }
    }

    // ── Sugerir evento faltante ────────────
    fun submitMissingEvent(
        title: String,
        venue: String,
        ticketUrl: String,
        onComplete: (Boolean, String?) -> Unit
    ) {
        // All three fields are trimmed, then checked in order; only the first missing one is
        // reported.
        val cleanTitle = title.trim()
        val cleanVenue = venue.trim()
        val cleanTicketUrl = ticketUrl.trim()
        if (cleanTitle.isBlank()) {
            onComplete(false, "Informe o título do evento.")
            return
        }
        if (cleanVenue.isBlank()) {
            onComplete(false, "Informe o local do evento.")
            return
        }
        if (cleanTicketUrl.isBlank()) {
            onComplete(false, "Informe o link para comprar ingresso ou ver o evento.")
            return
        }

        // Only the title and venue are logged; the ticket link is sent but never logged.
        Analytics.log("add_event_submit", mapOf("title" to cleanTitle, "venue" to cleanVenue))
        viewModelScope.launch {
            sendMissingEvent(cleanTitle, cleanVenue, cleanTicketUrl, onComplete)
        }
    }
}
