/*
 * Fetches the event and cinema listings over HTTP, keeps the last good JSON of each in the app
 * cache directory, and writes user feedback, event suggestions and scraper reviews as Firestore
 * documents through its REST API. getEvents and getCinema try the primary host, then the Cloud
 * Storage fallback, and parse the body with Gson. They overwrite the cache file only when the
 * parsed list is non-empty; otherwise they return the cached copy through getCachedEvents or
 * getCachedCinema, and fail only when there is no cache either. Events always pass through
 * processEventsResponse, whether they come from the network or the cache, so callers see the same
 * order. The submit methods build Firestore's typed value wrappers by hand and report every
 * problem as a failed Result instead of throwing.
 */
package com.cydezo.app.data.repository

import android.content.Context
import com.cydezo.app.data.OriginInterceptor
import android.os.Build
import com.cydezo.app.data.auth.normalizeTitleKey
import com.cydezo.app.data.model.CinemaResponse
import com.cydezo.app.data.model.EventSubmission
import com.cydezo.app.data.model.EventsResponse
import com.cydezo.app.data.model.FeedbackSubmission
import com.cydezo.app.data.model.ScraperReviewSubmission
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class FarolRepository(private val context: Context) {

    private val gson = Gson()
    /**
     * One client serves every call here, including the Firestore writes, so OriginInterceptor runs
     * on all of them. The limits are 15 s to connect and 20 s to read per call, so a dataset that
     * falls back can wait through both attempts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(OriginInterceptor())
        .build()

    /**
     * Each file holds the exact server body, not the sorted form, which is why getCachedEvents
     * sorts again on every read.
     */
    private val eventsCacheFile = File(context.cacheDir, "events_cache.json")
    private val cinemaCacheFile = File(context.cacheDir, "cinema_cache.json")

    /**
     * Each dataset has a primary and a fallback URL. The fallback is requested only when the
     * primary call throws or returns a non-2xx status.
     */
    private val eventsUrl = "https://data-host.example/data/events.json"
    private val eventsGcsFallbackUrl = "https://storage.googleapis.com/example-bucket/data/events.json"
    private val cinemaUrl = "https://data-host.example/data/cinema.json"
    private val cinemaGcsFallbackUrl = "https://storage.googleapis.com/example-bucket/data/cinema.json"
    /**
     * These are collection paths: a POST here lets Firestore assign the document id, while the
     * scraper-review URL gets a document id appended and is sent as a PATCH.
     */
    private val firestoreFeedbackUrl = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/feedbacks"
    private val firestoreEventSubmissionsUrl = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/event_submissions"
    private val firestoreScraperReviewsUrl = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/scraper_reviews"

    /**
     * Ordena os eventos por data, horário e título após o carregamento.
     */
    private fun processEventsResponse(resp: EventsResponse): EventsResponse {
        // Dates are compared as plain strings, so the order is chronological only when the date
        // format sorts lexically, such as yyyy-MM-dd.
        val sortedEvents = resp.events.sortedWith { a, b ->
            val dateCompare = a.date.compareTo(b.date)
            if (dateCompare != 0) {
                dateCompare
            } else {
                // Horários vazios ou "a confirmar" contam como ausentes
                fun normalizedTime(startStr: String?): String =
                    startStr?.takeIf { it.isNotBlank() && !it.uppercase().contains("CONFIRMAR") } ?: ""

                val timeA = normalizedTime(a.startTime)
                val timeB = normalizedTime(b.startTime)

                // On the same date, a timed event comes before an untimed one. Two timed events
                // compare as strings, so "09:00" sorts before "10:00", but "9:00" would sort after
                // "10:00".
                if (timeA.isNotEmpty() && timeB.isEmpty()) {
                    -1 // Eventos sem horário definido vão no final
                } else if (timeA.isEmpty() && timeB.isNotEmpty()) {
                    1
                } else if (timeA != timeB) {
                    timeA.compareTo(timeB)
                } else {
                    // This is the last tie-break and it ignores case. sortedWith is stable, so
                    // events whose titles are equal apart from case keep their input order.
                    a.title.compareTo(b.title, ignoreCase = true)
                }
            }
        }

        // Pré-calcular normalizeTitleKey de títulos e locais
        sortedEvents.forEach { e ->
            normalizeTitleKey(e.title)
            normalizeTitleKey(e.venue)
        }

        // copy keeps every other field of the response and replaces only the event list.
        return resp.copy(events = sortedEvents)
    }

    /**
     * Request com headers anti-cache para máxima frescura dos dados.
     */
    private fun buildFreshGetRequest(baseUrl: String): Request {
        // The millisecond timestamp makes each URL unique, so no intermediate cache can answer
        // with an old copy. This assumes baseUrl has no query string yet, because the code appends
        // "?" unconditionally.
        val cacheBustedUrl = "$baseUrl?t=${System.currentTimeMillis()}"
        // FORCE_NETWORK skips OkHttp's own cache, and the headers ask servers and proxies not to
        // serve or keep stored copies.
        return Request.Builder()
            .url(cacheBustedUrl)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .header("Cache-Control", "no-cache, no-store, must-revalidate")
            .header("Pragma", "no-cache")
            .build()
    }

    /**
     * Returns null when the file is missing, unreadable, not valid JSON, or has no events. Every
     * exception is swallowed, so callers only have to check for null.
     */
    suspend fun getCachedEvents(): EventsResponse? = withContext(Dispatchers.IO) {
        try {
            if (eventsCacheFile.exists()) {
                val json = eventsCacheFile.readText()
                val parsed = gson.fromJson(json, EventsResponse::class.java)
                // Gson can leave a non-null Kotlin property null when the key is absent from the
                // JSON, hence the null-safe emptiness check.
                if (parsed != null && !parsed.events.isNullOrEmpty()) {
                    return@withContext processEventsResponse(parsed)
                }
            }
        } catch (_: Exception) {}
        null
    }

    /**
     * Same rules as getCachedEvents, except that the cinema data is returned exactly as parsed,
     * with no reordering.
     */
    suspend fun getCachedCinema(): CinemaResponse? = withContext(Dispatchers.IO) {
        try {
            if (cinemaCacheFile.exists()) {
                val json = cinemaCacheFile.readText()
                val parsed = gson.fromJson(json, CinemaResponse::class.java)
                if (parsed != null && !parsed.theaters.isNullOrEmpty()) {
                    return@withContext parsed
                }
            }
        } catch (_: Exception) {}
        null
    }

    /**
     * The Result is a success with network data when a 2xx body parses to a non-empty list, a
     * success with cached data when the network path fails or comes back empty, and a failure only
     * when the cache is also unavailable.
     */
    suspend fun getEvents(forceRefresh: Boolean = false): Result<EventsResponse> = withContext(Dispatchers.IO) {
        // 1. Tentar URL Principal
        var res: Response? = try {
            // A thrown exception such as no network or a timeout becomes null, so the fallback
            // step below runs instead of the call aborting.
            client.newCall(buildFreshGetRequest(eventsUrl)).execute()
        } catch (_: Exception) {
            null
        }

        try {
            // 2. Fallback para GCS se houver erro
            if (res == null || !res.isSuccessful) {
                // The rejected primary response is closed before the variable is reused, which
                // releases its connection.
                res?.close()
                res = try {
                    client.newCall(buildFreshGetRequest(eventsGcsFallbackUrl)).execute()
                } catch (_: Exception) {
                    null
                }
            }

            if (res != null && res.isSuccessful) {
                // The body is read fully before the response is closed. An empty or absent body
                // becomes "", which Gson parses to null, so it takes the cached branch below.
                val json = res.body?.string() ?: ""
                res.close()
                val parsed = gson.fromJson(json, EventsResponse::class.java)
                // The cache is written only after a non-empty list parses, so an empty or
                // malformed reply never replaces the last good copy.
                if (parsed != null && !parsed.events.isNullOrEmpty()) {
                    // Salvar o JSON original no cache local
                    eventsCacheFile.writeText(json)
                    return@withContext Result.success(processEventsResponse(parsed))
                } else {
                    // The server answered but with no events, so stale cached data is preferred
                    // over an empty screen.
                    val cached = getCachedEvents()
                    return@withContext if (cached != null) {
                        Result.success(cached)
                    } else {
                        Result.failure(Exception("Lista de eventos vazia recebida do servidor"))
                    }
                }
            } else {
                // The message comes from the fallback's HTTP status, or is "Sem conexão" when both
                // calls threw and no response exists.
                val errorMsg = if (res != null) "HTTP ${res.code}: ${res.message}" else "Sem conexão"
                res?.close()
                val cached = getCachedEvents()
                return@withContext if (cached != null) {
                    Result.success(cached)
                } else {
                    Result.failure(Exception(errorMsg))
                }
            }
        } catch (e: Exception) {
            // This catches JSON syntax errors, body read errors and cache write errors. If the
            // write fails, the freshly parsed list is dropped in favour of the cached one.
            val cached = getCachedEvents()
            return@withContext if (cached != null) {
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Follows the same primary, fallback, cache and failure sequence as getEvents, with the
     * theater list as the emptiness check and no sorting.
     */
    suspend fun getCinema(forceRefresh: Boolean = false): Result<CinemaResponse> = withContext(Dispatchers.IO) {
        var res: Response? = try {
            client.newCall(buildFreshGetRequest(cinemaUrl)).execute()
        } catch (_: Exception) {
            null
        }

        try {
            if (res == null || !res.isSuccessful) {
                res?.close()
                res = try {
                    client.newCall(buildFreshGetRequest(cinemaGcsFallbackUrl)).execute()
                } catch (_: Exception) {
                    null
                }
            }

            // Same rule as for events: the raw body goes to disk only when it holds at least one
            // theater.
            if (res != null && res.isSuccessful) {
                val json = res.body?.string() ?: ""
                res.close()
                val parsed = gson.fromJson(json, CinemaResponse::class.java)
                if (parsed != null && !parsed.theaters.isNullOrEmpty()) {
                    cinemaCacheFile.writeText(json)
                    return@withContext Result.success(parsed)
                } else {
                    val cached = getCachedCinema()
                    return@withContext if (cached != null) {
                        Result.success(cached)
                    } else {
                        Result.failure(Exception("Dados de cinema vazios recebidos do servidor"))
                    }
                }
            } else {
                // The error text is built before the response is closed because code and message
                // are read from it.
                val errorMsg = if (res != null) "HTTP ${res.code}: ${res.message}" else "Sem conexão"
                res?.close()
                val cached = getCachedCinema()
                return@withContext if (cached != null) {
                    Result.success(cached)
                } else {
                    Result.failure(Exception(errorMsg))
                }
            }
        } catch (e: Exception) {
            val cached = getCachedCinema()
            return@withContext if (cached != null) {
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        }
    }

    // The display name is any text a user types at sign-up, so only the e-mail counts.
    private fun isAdminUser(email: String?): Boolean {
        // Trimming and lowercasing make case and whitespace variants match, and a null e-mail
        // becomes "", which never matches.
        val e = email?.trim()?.lowercase() ?: ""
        return e == "admin@example.com"
    }

    /**
     * The checks run in a fixed order and the first match wins: performance, account/favorites,
     * cinema, UI, event data, then fallbacks by type. For example, "o filme trava" returns
     * "performance" from "trava" even though "filme" would match the cinema rule.
     */
    private fun classifyIdeaCategory(type: String, comment: String, targetTitle: String?, targetCategory: String?): String {
        // The comment, target title and target category are joined with spaces and lowercased, so
        // the patterns only need lowercase forms. A missing title or category adds nothing.
        val fullText = "$comment ${targetTitle ?: ""} ${targetCategory ?: ""}".lowercase()

        // Performance Regex: /(lag|lent[oa]|lentidao|lentidão|travando|trava|demora|pesad[oa]|fluidez|performance|desempenho)/
        val perfRegex = "\\b(lag|lent[oa]|lentidao|lentidão|travando|trava|demora|pesad[oa]|fluidez|performance|desempenho)\\b".toRegex()
        if (perfRegex.containsMatchIn(fullText)) return "performance"

        // Conta/Favoritos Regex: /(swipe|salvar|salvos|favorit|ocultar|esconder|login|conta|perfil|sincroniz|google|senha)/
        val contaRegex = "\\b(swipe|salvar|salvos|favorit\\p{L}*|ocultar|esconder|login|conta|perfil|sincroniz\\p{L}*|google|senha)\\b".toRegex()
        // The \p{L}* suffix lets stems such as favorit and sincroniz match whole words like
        // "favoritos" or "sincronizar" while still requiring a word boundary at the end.
        if (contaRegex.containsMatchIn(fullText)) return "conta_favoritos"

        // Cinema Regex: /(cinema|filme|sess[aã]o|sessoes|sessões|sala|trailer|cartaz|legendad|dublad)/
        val cinemaRegex = "\\b(cinema|filme|sess[aã]o|sessoes|sessões|sala|trailer|cartaz|legendad\\p{L}*|dublad\\p{L}*)\\b".toRegex()
        // The type "erro_cinema" forces this category only if the performance and account checks
        // did not match first.
        if (type == "erro_cinema" || cinemaRegex.containsMatchIn(fullText)) return "cinema"

        // UX / UI Regex: /(header|heqder|topo|espa[cç]o|layout|visual|bot[aã]o|calend[aá]rio|calendar|expand|compact|menor|maior|tela|scroll|aba|tab|design|interface|modo)/
        val uxRegex = "\\b(header|heqder|topo|espa[cç]o|layout|visual|bot[aã]o|calend[aá]rio|calendar|expand\\p{L}*|compact\\p{L}*|menor|maior|tela|scroll|aba|tab|design|interface|modo)\\b".toRegex()
        if (uxRegex.containsMatchIn(fullText)) return "ux_ui"

        // Dados / Eventos Regex: /(hor[aá]rio|hora|data|datas|pre[cç]o|gr[aá]tis|endere[cç]o|local|cancelad|ingresso|evento)/
        val dadosRegex = "\\b(hor[aá]rio|hora|data|datas|pre[cç]o|gr[aá]tis|endere[cç]o|local|cancelad\\p{L}*|ingresso|evento)\\b".toRegex()
        // A type of "erro_evento" reaches this branch even when no keyword matches.
        if (dadosRegex.containsMatchIn(fullText) || type == "erro_evento") {
            // Text starting with "teste" is sent to "outros" only inside this branch. For example,
            // "teste de horario" matches "horario" but returns "outros".
            return if (fullText.trim().startsWith("teste")) "outros" else "dados_eventos"
        }

        // These type-based defaults apply only when none of the keyword patterns matched.
        if (type == "sugestao") return "novas_funcionalidades"
        if (type == "bug_app") return "ux_ui"

        return "outros"
    }

    /**
     * Posts one new document to the feedback collection and returns success(true) on any 2xx
     * status. A non-2xx status returns a failure carrying the code and response body, and any
     * thrown exception becomes a failure as well.
     */
    suspend fun submitFeedback(feedback: FeedbackSubmission): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe and
            // this code runs on the IO pool. The string has whole seconds in UTC, and the same
            // value is used for both the text field and the timestamp field.
            val isoDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            val isAdmin = isAdminUser(feedback.email)

            val categoryValue = classifyIdeaCategory(feedback.type, feedback.comment, feedback.targetTitle, feedback.targetCategory)
            // An author recognised by isAdminUser gets approval "aprovado", status "em_analise",
            // priority "alta" and a fixed note. Everyone else gets "pendente", the caller's
            // status, priority "normal" and empty notes.
            val approvalStatus = if (isAdmin) "aprovado" else "pendente"
            val statusValue = if (isAdmin) "em_analise" else feedback.status
            val adminNotes = if (isAdmin) "👑 Criado pelo Admin (Maria) — Aprovado automaticamente para implementação." else ""

            // Each field is wrapped in an object whose single key names the Firestore value type.
            val fieldsMap = JsonObject().apply {
                add("type", JsonObject().apply { addProperty("stringValue", feedback.type) })
                add("comment", JsonObject().apply { addProperty("stringValue", feedback.comment) })
                add("userName", JsonObject().apply { addProperty("stringValue", feedback.userName ?: "Usuário Android") })
                add("isAdminAuthor", JsonObject().apply { addProperty("booleanValue", isAdmin) })
                add("approvalStatus", JsonObject().apply { addProperty("stringValue", approvalStatus) })
                add("priority", JsonObject().apply { addProperty("stringValue", if (isAdmin) "alta" else "normal") })
                add("ideaCategory", JsonObject().apply { addProperty("stringValue", categoryValue) })
                // Null optional fields are left out rather than sent as null. A blank e-mail is
                // still sent here, unlike in submitEventSuggestion.
                feedback.email?.let { add("email", JsonObject().apply { addProperty("stringValue", it) }) }
                feedback.targetId?.let { add("targetId", JsonObject().apply { addProperty("stringValue", it) }) }
                feedback.targetTitle?.let { add("targetTitle", JsonObject().apply { addProperty("stringValue", it) }) }
                feedback.targetVenue?.let { add("targetVenue", JsonObject().apply { addProperty("stringValue", it) }) }
                feedback.targetCategory?.let { add("targetCategory", JsonObject().apply { addProperty("stringValue", it) }) }

                add("status", JsonObject().apply { addProperty("stringValue", statusValue) })
                add("createdAtIso", JsonObject().apply { addProperty("stringValue", isoDate) })
                add("createdAt", JsonObject().apply { addProperty("timestampValue", isoDate) })
                add("adminNotes", JsonObject().apply { addProperty("stringValue", adminNotes) })
                // Nested values need the mapValue → fields shape, with each inner field wrapped
                // again by its own type.
                add("device", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", JsonObject().apply {
                            add("platform", JsonObject().apply { addProperty("stringValue", "Android App (100% Nativo)") })
                            add("isAndroidApp", JsonObject().apply { addProperty("booleanValue", true) })
                            add("model", JsonObject().apply { addProperty("stringValue", "${Build.MANUFACTURER} ${Build.MODEL}") })
                            add("androidVersion", JsonObject().apply { addProperty("stringValue", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})") })
                            add("appVersion", JsonObject().apply { addProperty("stringValue", feedback.appVersion) })
                        })
                    })
                })
            }

            val rootJson = JsonObject().apply {
                add("fields", fieldsMap)
            }

            val requestBody = rootJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(firestoreFeedbackUrl)
                .post(requestBody)
                .build()

            // execute blocks, which is acceptable here because the surrounding withContext moves
            // the call onto the IO dispatcher.
            val res = client.newCall(request).execute()
            if (res.isSuccessful) {
                res.close()
                Result.success(true)
            } else {
                // The error body is included in the message so that Firestore's reason reaches the
                // caller.
                val err = res.body?.string() ?: ""
                Result.failure(Exception("Erro ao enviar feedback: HTTP ${res.code} $err"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same POST-and-Result pattern as submitFeedback, but with no category and no
     * admin-based approval. Admin status is only recorded in isAdminAuthor, and adminNotes is
     * always empty.
     */
    suspend fun submitEventSuggestion(submission: EventSubmission): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val isoDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            val isAdmin = isAdminUser(submission.email)

            val fieldsMap = JsonObject().apply {
                add("title", JsonObject().apply { addProperty("stringValue", submission.title.trim()) })
                add("venue", JsonObject().apply { addProperty("stringValue", submission.venue.trim()) })
                add("ticketUrl", JsonObject().apply { addProperty("stringValue", submission.ticketUrl.trim()) })
                add("userName", JsonObject().apply { addProperty("stringValue", submission.userName ?: "Usuário Android") })
                add("isAdminAuthor", JsonObject().apply { addProperty("booleanValue", isAdmin) })
                // Null or blank e-mails are omitted, and a kept e-mail is trimmed.
                submission.email?.takeIf { it.isNotBlank() }?.let { add("email", JsonObject().apply { addProperty("stringValue", it.trim()) }) }

                add("status", JsonObject().apply { addProperty("stringValue", submission.status) })
                add("createdAtIso", JsonObject().apply { addProperty("stringValue", isoDate) })
                add("createdAt", JsonObject().apply { addProperty("timestampValue", isoDate) })
                add("adminNotes", JsonObject().apply { addProperty("stringValue", "") })
                add("device", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", JsonObject().apply {
                            add("platform", JsonObject().apply { addProperty("stringValue", "Android App (100% Nativo)") })
                            add("isAndroidApp", JsonObject().apply { addProperty("booleanValue", true) })
                            add("model", JsonObject().apply { addProperty("stringValue", "${Build.MANUFACTURER} ${Build.MODEL}") })
                            add("androidVersion", JsonObject().apply { addProperty("stringValue", "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})") })
                            add("appVersion", JsonObject().apply { addProperty("stringValue", submission.appVersion) })
                        })
                    })
                })
            }

            val rootJson = JsonObject().apply {
                add("fields", fieldsMap)
            }

            val requestBody = rootJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(firestoreEventSubmissionsUrl)
                .post(requestBody)
                .build()

            val res = client.newCall(request).execute()
            if (res.isSuccessful) {
                res.close()
                Result.success(true)
            } else {
                val err = res.body?.string() ?: ""
                Result.failure(Exception("Erro ao enviar evento: HTTP ${res.code} $err"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends a PATCH to a document path derived from the event id. Firestore creates the document
     * if it is absent and overwrites its fields otherwise, so a later review of the same event
     * replaces the earlier one.
     */
    suspend fun submitScraperEventReview(review: ScraperReviewSubmission): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val isoDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

            // Any character outside ASCII letters, digits, "_" and "-" becomes "_" so the id
            // cannot add path segments, and the result is cut to 120 characters. For example,
            // "abc/12 x" becomes "abc_12_x".
            val eventIdClean = review.eventId.trim().replace(Regex("[^a-zA-Z0-9_-]"), "_").take(120)
            // Only an id that is empty after trimming falls back to a time-based one. "???"
            // becomes "___", which is not blank, so it is used as the id.
            val docId = if (eventIdClean.isBlank()) "ev_${System.currentTimeMillis()}" else eventIdClean

            val tagsArray = JsonArray().apply {
                review.tags.forEach { tag ->
                    add(JsonObject().apply { addProperty("stringValue", tag) })
                }
            }

            val allSessionIdsArray = JsonArray().apply {
                // distinct drops repeated session ids and keeps first-seen order. Tags are sent as
                // given, duplicates included.
                review.allSessionIds.distinct().forEach { sid ->
                    add(JsonObject().apply { addProperty("stringValue", sid) })
                }
            }

            val fieldsMap = JsonObject().apply {
                // The stored eventId is the raw input, while the document path uses the sanitized
                // form.
                add("eventId", JsonObject().apply { addProperty("stringValue", review.eventId) })
                add("allSessionIds", JsonObject().apply {
                    add("arrayValue", JsonObject().apply {
                        add("values", allSessionIdsArray)
                    })
                })
                add("title", JsonObject().apply { addProperty("stringValue", review.title) })
                add("venue", JsonObject().apply { addProperty("stringValue", review.venue) })
                add("sourceId", JsonObject().apply { addProperty("stringValue", review.sourceId) })
                add("url", JsonObject().apply { addProperty("stringValue", review.url) })
                add("date", JsonObject().apply { addProperty("stringValue", review.date) })
                add("category", JsonObject().apply { addProperty("stringValue", review.category) })
                // A blank suggested category is omitted rather than stored as an empty string.
                review.suggestedCategory?.takeIf { it.isNotBlank() }?.let {
                    add("suggestedCategory", JsonObject().apply { addProperty("stringValue", it) })
                }
                add("status", JsonObject().apply { addProperty("stringValue", review.status) })
                add("tags", JsonObject().apply {
                    add("arrayValue", JsonObject().apply {
                        add("values", tagsArray)
                    })
                })
                add("comment", JsonObject().apply { addProperty("stringValue", review.comment) })
                add("origin", JsonObject().apply { addProperty("stringValue", "android_app") })
                // Unlike the other submissions, the time is stored only as a string, with no
                // timestampValue field.
                add("timestamp", JsonObject().apply { addProperty("stringValue", isoDate) })
                add("userName", JsonObject().apply { addProperty("stringValue", review.userName ?: "Usuário Android") })
                review.email?.takeIf { it.isNotBlank() }?.let {
                    add("email", JsonObject().apply { addProperty("stringValue", it) })
                }
                add("appVersion", JsonObject().apply { addProperty("stringValue", review.appVersion) })
            }

            val rootJson = JsonObject().apply {
                add("fields", fieldsMap)
            }

            val requestBody = rootJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            // The PATCH goes to the document URL, not the collection, which is what makes the
            // write idempotent per event id.
            val request = Request.Builder()
                .url("$firestoreScraperReviewsUrl/$docId")
                .patch(requestBody)
                .build()

            val res = client.newCall(request).execute()
            if (res.isSuccessful) {
                res.close()
                Result.success(true)
            } else {
                val err = res.body?.string() ?: ""
                Result.failure(Exception("Erro ao enviar relato: HTTP ${res.code} $err"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
