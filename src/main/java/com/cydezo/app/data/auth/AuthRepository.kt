/*
 * Signs users up and in (by password or Google) and sends password resets through the Firebase
 * Auth REST API. It keeps the signed-in user and three Firestore-shaped event caches in a private
 * SharedPreferences file. Each auth call posts JSON and turns a failed reply into a Portuguese
 * message via parseAuthError. On success it builds a FarolUser, and the sign-in paths either merge
 * a remote profile or push the local one before saving the user. The bookmark, removed and
 * hidden-day maps are read from prefs at construction, changed in memory, written back after each
 * change, and sent whole by pushProfileToFirestore.
 */
package com.cydezo.app.data.auth

import android.content.Context
import com.cydezo.app.data.OriginInterceptor
import com.cydezo.app.data.model.Event
import com.cydezo.app.data.model.FarolUser
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AuthRepository(private val context: Context) {

    /**
     * Internal so the package-level refreshTokenIfNeeded and pushProfileToFirestore can use the
     * same parser; client, apiKey, projectId and the raw maps are shared with them the same way.
     */
    internal val gson = Gson()
    /**
     * One client serves every call in this class and in the package-level helpers. A connection
     * attempt gives up after 15 s and a stalled read after 20 s, and every request passes through
     * OriginInterceptor.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(OriginInterceptor())
        .build()

    /**
     * MODE_PRIVATE keeps the file to this app. The file holds both the user fields and the raw
     * caches, so the clear() in signOut wipes them all at once.
     */
    internal val prefs = context.getSharedPreferences("farol_auth_prefs", Context.MODE_PRIVATE)

    /**
     * Appended as key= to every Auth URL below and to the token refresh URL in
     * refreshTokenIfNeeded.
     */
    internal val apiKey = "YOUR_FIREBASE_API_KEY"
    /**
     * Selects the Firestore project in the document path used by pushProfileToFirestore.
     */
    internal val projectId = "YOUR_FIREBASE_PROJECT_ID"

    // Firebase Auth REST API endpoints
    private val signUpUrl = "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=$apiKey"
    private val signInUrl = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithPassword?key=$apiKey"
    private val signInWithIdpUrl = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithIdp?key=$apiKey"
    private val updateProfileUrl = "https://identitytoolkit.googleapis.com/v1/accounts:update?key=$apiKey"
    /**
     * sendOobCode is used only by sendPasswordReset, which sets requestType PASSWORD_RESET.
     */
    private val resetPasswordUrl = "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=$apiKey"

    // Cache local bruto (formato Firestore) de eventos salvos (Bookmarks)
    internal var rawBookmarks: JsonObject = try {
        // Keys are lookup keys (event id, "title:::" plus title key, fingerprint) and values are
        // Firestore mapValue records, so the map can be sent as-is as the fields of a Firestore
        // map.
        val stored = prefs.getString("user_raw_bookmarks", null)
        // If fromJson returns null, the elvis gives an empty map. Malformed JSON throws and is
        // caught below, so a corrupt cache starts empty instead of failing construction.
        if (stored != null) gson.fromJson(stored, JsonObject::class.java) ?: JsonObject() else JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    // Cache local bruto (formato Firestore) de eventos removidos
    internal var rawRemovedEvents: JsonObject = try {
        // Same load-or-empty rule as rawBookmarks, read from its own prefs key and using the same
        // three-key scheme.
        val stored = prefs.getString("user_raw_removed", null)
        if (stored != null) gson.fromJson(stored, JsonObject::class.java) ?: JsonObject() else JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    // Cache local bruto (formato Firestore) de eventos ocultos por data
    internal var rawHiddenDayEvents: JsonObject = try {
        // Keys here pair a title key or event id with a date, as written by addHiddenDayRecord.
        val stored = prefs.getString("user_raw_hidden_days", null)
        if (stored != null) gson.fromJson(stored, JsonObject::class.java) ?: JsonObject() else JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    /**
     * Cadastra um novo usuário no Firebase Authentication.
     */
    suspend fun createAccount(name: String, email: String, pass: String): Result<FarolUser> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO because execute() blocks. Any exception, including a missing
        // field in the reply, becomes Result.failure instead of escaping to the caller.
        try {
            val payload = JsonObject().apply {
                addProperty("email", email.trim())
                addProperty("password", pass)
                addProperty("returnSecureToken", true)
            }

            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(signUpUrl).post(requestBody).build()

            // execute() is synchronous; string() reads the whole body once and closes the
            // response.
            val response = client.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""

            // A non-2xx reply carries an error JSON, which parseAuthError maps to a message for
            // the user.
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(parseAuthError(bodyStr)))
            }

            val json = gson.fromJson(bodyStr, JsonObject::class.java)
            // get(...).asString throws when the field is absent, and the catch below turns that
            // into a failure.
            val uid = json.get("localId").asString
            val idToken = json.get("idToken").asString
            val refreshToken = json.get("refreshToken").asString

            // Atualiza o nome de exibição no perfil
            if (name.isNotBlank()) {
                // updateDisplayName swallows its own errors, so a failed name update does not stop
                // account creation.
                updateDisplayName(idToken, name.trim())
            }

            val displayName = name.trim().ifEmpty { email.substringBefore("@") }
            val user = FarolUser(
                uid = uid,
                email = email.trim(),
                displayName = displayName,
                idToken = idToken,
                refreshToken = refreshToken
            )

            saveUserLocally(user)
            // The push is best-effort and never throws on network or HTTP errors, so success is
            // returned once the Auth call succeeded.
            syncProfileToFirestore(user)
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Autentica um usuário existente no Firebase Auth e recupera as preferências do Firestore.
     */
    suspend fun signIn(email: String, pass: String): Result<FarolUser> = withContext(Dispatchers.IO) {
        try {
            val payload = JsonObject().apply {
                addProperty("email", email.trim())
                addProperty("password", pass)
                addProperty("returnSecureToken", true)
            }

            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(signInUrl).post(requestBody).build()

            val response = client.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(parseAuthError(bodyStr)))
            }

            val json = gson.fromJson(bodyStr, JsonObject::class.java)
            val uid = json.get("localId").asString
            val idToken = json.get("idToken").asString
            val refreshToken = json.get("refreshToken").asString
            // When the reply has no displayName, the email's local part is used until a remote
            // profile supplies a name.
            val displayName = json.get("displayName")?.asString ?: email.substringBefore("@")

            var user = FarolUser(
                uid = uid,
                email = email.trim(),
                displayName = displayName,
                idToken = idToken,
                refreshToken = refreshToken
            )

            // Busca preferências salvas no Firestore do usuário
            val profile = fetchProfileFromFirestore(idToken, uid, refreshToken)
            // A returned profile overrides the name (only when non-null), the categories, the
            // saved and hidden keys and the admin flag. The counts are stored apart through
            // saveCounts and read back with loadCounts.
            if (profile != null) {
                user = user.copy(
                    displayName = profile.name ?: user.displayName,
                    favoriteCategories = profile.categories,
                    savedEventIds = profile.savedLookupKeys,
                    hiddenEventIds = profile.hiddenLookupKeys,
                    isAdmin = profile.isAdmin,
                )
                saveCounts(profile.savedCount, profile.hiddenCount)
            } else {
                // Sem perfil remoto: envia o perfil local ao Firestore
                syncProfileToFirestore(user)
            }

            // Saved after the merge, so the stored copy carries the remote preferences.
            saveUserLocally(user)
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Autentica ou cadastra um usuário usando seu ID Token do Google Sign-In.
     */
    suspend fun signInWithGoogle(googleIdToken: String): Result<FarolUser> = withContext(Dispatchers.IO) {
        try {
            val payload = JsonObject().apply {
                // The Google ID token is sent in form style inside postBody with providerId
                // google.com, and returnSecureToken asks for Firebase tokens in the reply.
                addProperty("postBody", "id_token=$googleIdToken&providerId=google.com")
                addProperty("requestUri", "http://localhost")
                addProperty("returnIdpCredential", true)
                addProperty("returnSecureToken", true)
            }

            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(signInWithIdpUrl).post(requestBody).build()

            val response = client.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""

            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(parseAuthError(bodyStr)))
            }

            val json = gson.fromJson(bodyStr, JsonObject::class.java)
            val uid = json.get("localId").asString
            // Unlike password sign-in, email, refreshToken and photoUrl are read as optional, so
            // their absence yields empty or null fields instead of a failure. localId and idToken
            // stay mandatory.
            val email = json.get("email")?.asString ?: ""
            val idToken = json.get("idToken").asString
            val refreshToken = json.get("refreshToken")?.asString
            val displayName = json.get("displayName")?.asString ?: email.substringBefore("@")
            val photoUrl = json.get("photoUrl")?.asString

            var user = FarolUser(
                uid = uid,
                email = email,
                displayName = displayName,
                photoUrl = photoUrl,
                idToken = idToken,
                refreshToken = refreshToken
            )

            // Busca preferências salvas no Firestore do usuário ou inicializa
            val profile = fetchProfileFromFirestore(idToken, uid, refreshToken)
            // Same merge as signIn; when no profile comes back, the else branch pushes the user
            // just built.
            if (profile != null) {
                user = user.copy(
                    displayName = profile.name ?: user.displayName,
                    favoriteCategories = profile.categories,
                    savedEventIds = profile.savedLookupKeys,
                    hiddenEventIds = profile.hiddenLookupKeys,
                    isAdmin = profile.isAdmin,
                )
                saveCounts(profile.savedCount, profile.hiddenCount)
            } else {
                syncProfileToFirestore(user)
            }

            saveUserLocally(user)
            Result.success(user)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Envia e-mail de redefinição de senha.
     */
    suspend fun sendPasswordReset(email: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val payload = JsonObject().apply {
                addProperty("requestType", "PASSWORD_RESET")
                addProperty("email", email.trim())
            }

            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(resetPasswordUrl).post(requestBody).build()

            val response = client.newCall(request).execute()
            // On success the body is never read, so the response is closed explicitly. On failure,
            // string() reads and closes it.
            if (response.isSuccessful) {
                response.close()
                Result.success(true)
            } else {
                val bodyStr = response.body?.string() ?: ""
                Result.failure(Exception(parseAuthError(bodyStr)))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts the new name to accounts:update using the fresh idToken. No new tokens are asked for,
     * and the response is closed unread. Every failure is ignored so that createAccount continues.
     */
    private suspend fun updateDisplayName(idToken: String, name: String) = withContext(Dispatchers.IO) {
        try {
            val payload = JsonObject().apply {
                addProperty("idToken", idToken)
                addProperty("displayName", name)
                addProperty("returnSecureToken", false)
            }
            val requestBody = payload.toString().toRequestBody("application/json".toMediaType())
            val request = Request.Builder().url(updateProfileUrl).post(requestBody).build()
            client.newCall(request).execute().close()
        } catch (e: Exception) {
            // Ignorar erro secundário
        }
    }

    /**
     * The fully qualified name picks the package-level function rather than this member. That
     * function swaps the refresh token for a new ID token and stores both in prefs. It returns
     * null when the token is blank or the exchange fails.
     */
    internal suspend fun refreshTokenIfNeeded(refreshToken: String?): String? = withContext(Dispatchers.IO) {
        com.cydezo.app.data.auth.refreshTokenIfNeeded(refreshToken, this@AuthRepository)
    }

    /**
     * Registra a gravação de um evento no cache de bookmarks bruto
     */
    fun addBookmarkRecord(event: Event) {
        // Each field is wrapped as {stringValue: ...} inside mapValue.fields, the Firestore value
        // format that pushProfileToFirestore sends unchanged under bookmarks.
        val fields = JsonObject().apply {
            add("id", JsonObject().apply { addProperty("stringValue", event.id) })
            add("title", JsonObject().apply { addProperty("stringValue", event.title) })
            // A null venue is stored as an empty string, so every record has the same fields.
            add("venue", JsonObject().apply { addProperty("stringValue", event.venue ?: "") })
            add("category", JsonObject().apply { addProperty("stringValue", event.category) })
            add("date", JsonObject().apply { addProperty("stringValue", event.date) })
            // Locale.US keeps the digits ASCII whatever the device locale; the time is UTC, as the
            // 'Z' says.
            val ts = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            add("savedAt", JsonObject().apply { addProperty("stringValue", ts) })
        }
        val mapValue = JsonObject().apply { add("fields", fields) }
        val record = JsonObject().apply { add("mapValue", mapValue) }

        // One record is stored under up to three keys so that a lookup by id, by title or by
        // fingerprint finds it. A blank key is skipped.
        val titleKey = normalizeTitleKey(event.title)
        val fingerKey = normalizeEventKey(event.title, event.venue)
        
        if (event.id.isNotBlank()) {
            // JsonObject.add replaces an existing entry, so bookmarking the same event again
            // refreshes savedAt instead of adding a duplicate.
            rawBookmarks.add(event.id, record)
        }
        if (titleKey.isNotBlank()) {
            rawBookmarks.add("title:::$titleKey", record)
        }
        if (fingerKey.isNotBlank()) {
            rawBookmarks.add(fingerKey, record)
        }
        // apply() writes in the background. The in-memory map is already current, and the whole
        // map is serialized again on each change.
        prefs.edit().putString("user_raw_bookmarks", rawBookmarks.toString()).apply()
    }

    /**
     * Remove um evento do cache de bookmarks bruto
     */
    fun removeBookmarkRecord(event: Event) {
        // Removes the same three keys that addBookmarkRecord writes. Removing a key that is not
        // there does nothing, so an event stored under fewer keys is handled too.
        val titleKey = normalizeTitleKey(event.title)
        val fingerKey = normalizeEventKey(event.title, event.venue)

        rawBookmarks.remove(event.id)
        rawBookmarks.remove("title:::$titleKey")
        rawBookmarks.remove(fingerKey)
        
        // Matches are collected first and removed after the loop, because removing from
        // rawBookmarks while iterating its entrySet would break the iteration.
        val removeKeys = mutableListOf<String>()
        for (entry in rawBookmarks.entrySet()) {
            // This also drops the bare title key, the one key form toggleBookmark removes beyond
            // the three above. Other events' keys are kept, even those that contain this title.
            if (titleKey.isNotBlank() && entry.key == titleKey) {
                removeKeys.add(entry.key)
            }
        }
        for (key in removeKeys) {
            rawBookmarks.remove(key)
        }
        prefs.edit().putString("user_raw_bookmarks", rawBookmarks.toString()).apply()
    }

    /**
     * Registra um evento removido no cache bruto de eventos removidos
     */
    fun addRemovedRecord(event: Event) {
        // Same record shape and three-key scheme as addBookmarkRecord, with removedAt in place of
        // date and savedAt, and kept in its own map and prefs key.
        val fields = JsonObject().apply {
            add("id", JsonObject().apply { addProperty("stringValue", event.id) })
            add("title", JsonObject().apply { addProperty("stringValue", event.title) })
            add("venue", JsonObject().apply { addProperty("stringValue", event.venue ?: "") })
            add("category", JsonObject().apply { addProperty("stringValue", event.category) })
            val ts = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            add("removedAt", JsonObject().apply { addProperty("stringValue", ts) })
        }
        val mapValue = JsonObject().apply { add("fields", fields) }
        val record = JsonObject().apply { add("mapValue", mapValue) }
        
        val titleKey = normalizeTitleKey(event.title)
        val fingerKey = normalizeEventKey(event.title, event.venue)

        if (event.id.isNotBlank()) {
            rawRemovedEvents.add(event.id, record)
        }
        if (titleKey.isNotBlank()) {
            rawRemovedEvents.add("title:::$titleKey", record)
        }
        if (fingerKey.isNotBlank()) {
            rawRemovedEvents.add(fingerKey, record)
        }
        prefs.edit().putString("user_raw_removed", rawRemovedEvents.toString()).apply()
    }

    /**
     * Registra um evento oculto para uma data específica.
     */
    fun addHiddenDayRecord(event: Event, date: String) {
        // Same record shape, with the given hidden date in place of the event's date and a
        // hiddenAt timestamp.
        val fields = JsonObject().apply {
            add("id", JsonObject().apply { addProperty("stringValue", event.id) })
            add("title", JsonObject().apply { addProperty("stringValue", event.title) })
            add("venue", JsonObject().apply { addProperty("stringValue", event.venue ?: "") })
            add("category", JsonObject().apply { addProperty("stringValue", event.category) })
            add("date", JsonObject().apply { addProperty("stringValue", date) })
            val ts = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            add("hiddenAt", JsonObject().apply { addProperty("stringValue", ts) })
        }
        val mapValue = JsonObject().apply { add("fields", fields) }
        val record = JsonObject().apply { add("mapValue", mapValue) }

        // Keys join the title key or id to the date, e.g. id "e1" and date d give "e1:::d", so
        // hiding an event on one date adds no key for any other date. No fingerprint key is
        // written here.
        val titleKey = normalizeTitleKey(event.title)
        if (titleKey.isNotBlank()) {
            rawHiddenDayEvents.add("$titleKey:::$date", record)
        }
        if (event.id.isNotBlank()) {
            rawHiddenDayEvents.add("${event.id}:::$date", record)
        }
        prefs.edit().putString("user_raw_hidden_days", rawHiddenDayEvents.toString()).apply()
    }

    /**
     * Limpa os caches de eventos removidos e de eventos ocultos por data
     */
    fun clearRemovedRecords() {
        // Bookmarks are left alone. Both the in-memory maps and their prefs copies are reset, and
        // the server copy changes only at the next push.
        rawRemovedEvents = JsonObject()
        rawHiddenDayEvents = JsonObject()
        prefs.edit()
            .remove("user_raw_removed")
            .remove("user_raw_hidden_days")
            .apply()
    }

    /**
     * Never throws on network or HTTP errors. pushProfileToFirestore catches them, and it returns
     * at once when the user has no idToken.
     */
    suspend fun syncProfileToFirestore(user: FarolUser) {
        withContext(Dispatchers.IO) {
            pushProfileToFirestore(user)
        }
    }

    /**
     * Public entry to the same profile fetch that sign-in uses. The default null refreshToken is
     * passed through unchanged.
     */
    suspend fun refreshProfile(
        idToken: String,
        uid: String,
        refreshToken: String? = null
    ): RemoteProfile? = fetchProfileFromFirestore(idToken, uid, refreshToken)

    private suspend fun fetchProfileFromFirestore(
        idToken: String,
        uid: String,
        refreshToken: String? = null
    ): RemoteProfile? = withContext(Dispatchers.IO) {
        loadRemoteProfile(idToken, uid = uid, refreshToken = refreshToken)
    }

    /**
     * Branches are checked top to bottom and the first match wins. contains lets a message with
     * extra text after the code still match, e.g. "WEAK_PASSWORD : ..." maps to the 6-character
     * message. An unknown message is passed through raw. A body that does not parse to an object
     * throws and yields the connection message.
     */
    private fun parseAuthError(jsonStr: String): String {
        return try {
            val json = gson.fromJson(jsonStr, JsonObject::class.java)
            val errorObj = json.getAsJsonObject("error")
            val message = errorObj?.get("message")?.asString ?: ""
            
            when {
                message.contains("EMAIL_EXISTS") -> "Este e-mail já está cadastrado. Tente entrar com sua senha."
                message.contains("INVALID_LOGIN_CREDENTIALS") || message.contains("INVALID_PASSWORD") -> "E-mail ou senha incorretos."
                message.contains("EMAIL_NOT_FOUND") -> "Nenhuma conta encontrada com este e-mail."
                message.contains("WEAK_PASSWORD") -> "A senha deve ter pelo menos 6 caracteres."
                message.contains("INVALID_EMAIL") -> "Por favor, digite um e-mail válido."
                message.contains("USER_DISABLED") -> "Esta conta foi desativada temporariamente."
                message.contains("TOO_MANY_ATTEMPTS_TRY_LATER") -> "Muitas tentativas sem sucesso. Aguarde alguns minutos."
                else -> if (message.isNotBlank()) message else "Erro de autenticação. Tente novamente."
            }
        } catch (e: Exception) {
            "Falha ao conectar com o serviço de autenticação."
        }
    }

    /**
     * Holds what loadRemoteProfile returns. The counts travel apart from the key sets because the
     * merge in sign-in stores them with saveCounts, not on the user.
     */
    data class RemoteProfile(
        val name: String?,
        val categories: List<String>,
        val savedLookupKeys: Set<String>,
        val savedCount: Int,
        val hiddenLookupKeys: Set<String>,
        val hiddenCount: Int,
        val isAdmin: Boolean = false,
    )

    /**
     * Returns (saved, hidden). Both are 0 until a profile merge has stored them, and again after
     * signOut.
     */
    fun loadCounts(): Pair<Int, Int> {
        return Pair(prefs.getInt("user_saved_count", 0), prefs.getInt("user_hidden_count", 0))
    }

    fun saveCounts(savedCount: Int, hiddenCount: Int) {
        prefs.edit().putInt("user_saved_count", savedCount).putInt("user_hidden_count", hiddenCount).apply()
    }

    /**
     * user_uid is the only required key: without it there is no session and null is returned.
     * Every other field falls back to empty, null or false.
     */
    fun loadSavedUser(): FarolUser? {
        val uid = prefs.getString("user_uid", null) ?: return null
        val email = prefs.getString("user_email", "") ?: ""
        val name = prefs.getString("user_name", "")
        val photoUrl = prefs.getString("user_photo_url", null)
        val idToken = prefs.getString("user_id_token", null)
        val refreshToken = prefs.getString("user_refresh_token", null)
        // String sets come back unordered, so favorite categories may not keep the order they had
        // when saved.
        val favCats = prefs.getStringSet("user_fav_cats", setOf())?.toList() ?: emptyList()
        val savedIds = prefs.getStringSet("user_saved_ids", setOf()) ?: emptySet()
        val hiddenIds = prefs.getStringSet("user_hidden_ids", setOf()) ?: emptySet()
        val isAdmin = prefs.getBoolean("user_is_admin", false)

        return FarolUser(
            uid = uid,
            email = email,
            displayName = name,
            photoUrl = photoUrl,
            idToken = idToken,
            refreshToken = refreshToken,
            favoriteCategories = favCats,
            savedEventIds = savedIds,
            hiddenEventIds = hiddenIds,
            isAdmin = isAdmin,
        )
    }

    /**
     * putString with null removes the key, so a user with no photo or tokens also clears any stale
     * stored value.
     */
    fun saveUserLocally(user: FarolUser) {
        prefs.edit().apply {
            putString("user_uid", user.uid)
            putString("user_email", user.email)
            putString("user_name", user.displayName)
            putString("user_photo_url", user.photoUrl)
            putString("user_id_token", user.idToken)
            putString("user_refresh_token", user.refreshToken)
            // Stored as a set, so duplicate categories collapse into one.
            putStringSet("user_fav_cats", user.favoriteCategories.toSet())
            putStringSet("user_saved_ids", user.savedEventIds)
            putStringSet("user_hidden_ids", user.hiddenEventIds)
            putBoolean("user_is_admin", user.isAdmin)
        }.apply()
    }

    /**
     * clear() removes every key in the file, including counts and raw caches. The in-memory maps
     * are replaced too, so a later push cannot send the previous user's events.
     */
    fun signOut() {
        prefs.edit().clear().apply()
        rawBookmarks = JsonObject()
        rawRemovedEvents = JsonObject()
        rawHiddenDayEvents = JsonObject()
    }

    /**
     * Runs deleteRemoteAccount on IO and returns its result as is; no local data is cleared here.
     */
    suspend fun deleteAccount(user: FarolUser): Result<Boolean> = withContext(Dispatchers.IO) {
        deleteRemoteAccount(user)
    }

}
