/*
 * Fetches a user's Firestore profile document over REST and reduces it to an
 * AuthRepository.RemoteProfile: name, favourite categories, lookup keys and counts for saved and
 * hidden events, and the admin flag. A 401 gets one refresh-and-retry. Any other non-success
 * response, a missing fields object or any exception yields null. Before returning, it copies the
 * raw bookmarks, removed/hidden and hidden-day maps into the repository's rawBookmarks,
 * rawRemovedEvents and rawHiddenDayEvents fields and stores their JSON in prefs. Lookup keys hold
 * every form an event can be matched by, while the counts come from sets holding one identity per
 * event.
 */
package com.cydezo.app.data.auth

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * idToken authorises the first GET. refreshToken is used only when that GET returns 401.
 */
suspend fun AuthRepository.loadRemoteProfile(
    idToken: String,
    uid: String,
    refreshToken: String?
): AuthRepository.RemoteProfile? {
    return withContext(Dispatchers.IO) {
        try {
            val firestoreUrl =
                "https://firestore.googleapis.com/v1/projects/$projectId/databases/(default)/documents/users/$uid"

            val request = Request.Builder()
                .url(firestoreUrl)
                .header("Authorization", "Bearer $idToken")
                .build()

            var response = client.newCall(request).execute()

            // This checks only for null, not blank. If the refresh returns null, the original 401
            // response is kept and the method returns null below.
            if (response.code == 401 && refreshToken != null) {
                val newIdToken = refreshTokenIfNeeded(refreshToken)

                if (newIdToken != null) {
                    // The first response is closed before the retry replaces it.
                    response.close()
                    val retryRequest = Request.Builder()
                        .url(firestoreUrl)
                        .header("Authorization", "Bearer $newIdToken")
                        .build()

                    response = client.newCall(retryRequest).execute()
                }
            }

            if (!response.isSuccessful) {
                response.close()
                return@withContext null
            }

            // Gson returns null for a null body. The next line then throws on json, and the catch
            // turns that into null.
            val body = response.body?.string()
            val json = gson.fromJson(body, JsonObject::class.java)
            val fields = json.getAsJsonObject("fields") ?: return@withContext null

            // Firestore wraps values by type, so each field is read through stringValue or
            // booleanValue. name wins over displayName when both exist.
            val remoteName =
                fields.getAsJsonObject("name")?.get("stringValue")?.asString
                    ?: fields.getAsJsonObject("displayName")?.get("stringValue")?.asString

            // A missing field or a non-true value gives false.
            val remoteIsAdmin =
                fields.getAsJsonObject("isAdmin")
                    ?.get("booleanValue")
                    ?.asBoolean == true

            val remoteCats = mutableListOf<String>()
            val allCatKeys = mutableSetOf<String>()

            // allCatKeys removes duplicates while remoteCats keeps first-seen order, and blank
            // values are skipped. The nested preferences list is read first, so its order wins.
            // For example, nested [a,b] and top-level [b,c] give [a,b,c].
            fun parseCatValues(values: JsonArray?) {
                values?.forEach { element ->
                    val value = element.asJsonObject.get("stringValue")?.asString
                    if (!value.isNullOrBlank() && allCatKeys.add(value)) {
                        remoteCats.add(value)
                    }
                }
            }

            fields.getAsJsonObject("preferences")
                ?.getAsJsonObject("mapValue")
                ?.getAsJsonObject("fields")
                ?.getAsJsonObject("favoriteCategories")
                ?.getAsJsonObject("arrayValue")
                ?.getAsJsonArray("values")
                .let { parseCatValues(it) }

            fields.getAsJsonObject("favoriteCategories")
                ?.getAsJsonObject("arrayValue")
                ?.getAsJsonArray("values")
                .let { parseCatValues(it) }

            // savedEventKeys gathers every matching form of each saved event. savedEventIds holds
            // one identity per event and feeds savedCount.
            val savedEventKeys = mutableSetOf<String>()
            val savedEventIds = mutableSetOf<String>()

            val bookmarksObj = fields.getAsJsonObject("bookmarks")
                ?.getAsJsonObject("mapValue")
                ?.getAsJsonObject("fields")
                .also {
                    // The raw copy is replaced and persisted only when a bookmarks map exists.
                    // Otherwise the earlier rawBookmarks value stays.
                    if (it != null) {
                        rawBookmarks = it
                        prefs.edit().putString("user_raw_bookmarks", rawBookmarks.toString()).apply()
                    }
                }

            // Each map key is always a lookup key. A map-valued entry with id e9, title Show and
            // venue Bar adds the key, e9, normalizeTitleKey("Show"), "title:::" plus that value,
            // and the title+venue key. It is counted under the normalized title. Entries with no
            // title are counted under their id. An entry whose map has no inner fields adds only
            // its key and is not counted.
            bookmarksObj?.entrySet()?.forEach { (key, value) ->
                savedEventKeys.add(key)

                // A bookmark value that is not a JSON object throws here, which makes the whole
                // fetch return null.
                val valObj = value.asJsonObject

                if (valObj.has("mapValue")) {
                    val innerFields = valObj
                        .getAsJsonObject("mapValue")
                        ?.getAsJsonObject("fields")

                    if (innerFields != null) {
                        val eventId = innerFields
                            .getAsJsonObject("id")
                            ?.get("stringValue")
                            ?.asString

                        val eventTitle = innerFields
                            .getAsJsonObject("title")
                            ?.get("stringValue")
                            ?.asString

                        val eventVenue = innerFields
                            .getAsJsonObject("venue")
                            ?.get("stringValue")
                            ?.asString

                        if (!eventId.isNullOrBlank()) {
                            savedEventKeys.add(eventId)
                        }

                        if (!eventTitle.isNullOrBlank()) {
                            val normalizedTitle = normalizeTitleKey(eventTitle)

                            savedEventKeys.add(normalizedTitle)
                            savedEventKeys.add("title:::$normalizedTitle")
                            // Counting by normalized title merges two bookmarks whose titles
                            // normalize to the same key into one.
                            savedEventIds.add(normalizedTitle)

                            if (!eventVenue.isNullOrBlank()) {
                                savedEventKeys.add(
                                    normalizeEventKey(
                                        title = eventTitle,
                                        venue = eventVenue
                                    )
                                )
                            }
                        } else if (!eventId.isNullOrBlank()) {
                            savedEventIds.add(eventId)
                        }
                    }
                } else {
                    // A non-map entry is counted by its map key.
                    savedEventIds.add(key)
                }
            }

            // The array form is merged into the same sets, so a key already present (an id or
            // one of the lookup keys of a bookmark above) is not counted twice.
            fields.getAsJsonObject("savedEventIds")
                ?.getAsJsonObject("arrayValue")
                ?.getAsJsonArray("values")
                ?.forEach { element ->
                    val eventId = element.asJsonObject.get("stringValue")?.asString

                    if (!eventId.isNullOrBlank()) {
                        if (savedEventKeys.add(eventId)) savedEventIds.add(eventId)
                    }
                }

            // These follow the same split as the saved sets: every matching form goes into the
            // keys set, and one identity per event goes into the ids set.
            val hiddenEventKeys = mutableSetOf<String>()
            val hiddenEventIds = mutableSetOf<String>()

            val removedEventsObj = fields.getAsJsonObject("removedEvents")
                ?.getAsJsonObject("mapValue")
                ?.getAsJsonObject("fields")

            val hiddenEventsObj = fields.getAsJsonObject("hiddenEvents")
                ?.getAsJsonObject("mapValue")
                ?.getAsJsonObject("fields")

            val hiddenDayEventsObj = fields.getAsJsonObject("hiddenDayEvents")
                ?.getAsJsonObject("mapValue")
                ?.getAsJsonObject("fields")

            // Capturar os dados antigos intactos
            if (removedEventsObj != null) {
                // removedEvents takes precedence over hiddenEvents for the raw copy. When neither
                // exists, the earlier rawRemovedEvents value is still written to prefs, unlike
                // bookmarks.
                rawRemovedEvents = removedEventsObj
            } else if (hiddenEventsObj != null) {
                rawRemovedEvents = hiddenEventsObj
            }
            prefs.edit().putString("user_raw_removed", rawRemovedEvents.toString()).apply()

            // The hidden-day raw copy changes and is persisted only when that map exists.
            if (hiddenDayEventsObj != null) {
                rawHiddenDayEvents = hiddenDayEventsObj
                prefs.edit().putString("user_raw_hidden_days", rawHiddenDayEvents.toString()).apply()
            }

            // Applies the same key and identity rules as the bookmark loop, but into the hidden
            // sets.
            fun parseHiddenObj(obj: JsonObject?) {
                obj?.entrySet()?.forEach { (key, value) ->
                    hiddenEventKeys.add(key)

                    val valObj = value.asJsonObject

                    if (valObj.has("mapValue")) {
                        val innerFields = valObj
                            .getAsJsonObject("mapValue")
                            ?.getAsJsonObject("fields")

                        if (innerFields != null) {
                            val eventId = innerFields
                                .getAsJsonObject("id")
                                ?.get("stringValue")
                                ?.asString

                            val eventTitle = innerFields
                                .getAsJsonObject("title")
                                ?.get("stringValue")
                                ?.asString

                            val eventVenue = innerFields
                                .getAsJsonObject("venue")
                                ?.get("stringValue")
                                ?.asString

                            if (!eventId.isNullOrBlank()) {
                                hiddenEventKeys.add(eventId)
                            }

                            if (!eventTitle.isNullOrBlank()) {
                                val normalizedTitle = normalizeTitleKey(eventTitle)

                                hiddenEventKeys.add(normalizedTitle)
                                hiddenEventKeys.add("title:::$normalizedTitle")
                                hiddenEventIds.add(normalizedTitle)

                                if (!eventVenue.isNullOrBlank()) {
                                    hiddenEventKeys.add(
                                        normalizeEventKey(
                                            title = eventTitle,
                                            venue = eventVenue
                                        )
                                    )
                                }
                            } else if (!eventId.isNullOrBlank()) {
                                hiddenEventIds.add(eventId)
                            }
                        }
                    } else {
                        hiddenEventIds.add(key)
                    }
                }
            }

            // All three maps feed the same two sets, so an event listed in more than one map is
            // counted once.
            parseHiddenObj(removedEventsObj)
            parseHiddenObj(hiddenEventsObj)
            parseHiddenObj(hiddenDayEventsObj)

            // savedCount and hiddenCount are set sizes, not entry counts of the source maps.
            AuthRepository.RemoteProfile(
                name = remoteName,
                categories = remoteCats,
                savedLookupKeys = savedEventKeys,
                savedCount = savedEventIds.size,
                hiddenLookupKeys = hiddenEventKeys,
                hiddenCount = hiddenEventIds.size,
                isAdmin = remoteIsAdmin
            )
        } catch (e: Exception) {
            // Network, parse and shape errors all give the same null as a refused request.
            null
        }
    }
}
