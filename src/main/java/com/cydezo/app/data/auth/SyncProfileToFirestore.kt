/*
 * Writes the user's profile fields and the three raw event caches to the user's Firestore document
 * in a single PATCH, retrying once with a refreshed token on a 401. The updateMask names every
 * field sent, so only those paths are replaced and the rest of the document is kept. The
 * repository's client, projectId and raw maps are read directly, so the maps' current in-memory
 * state is what gets sent.
 */
package com.cydezo.app.data.auth

import com.cydezo.app.data.model.FarolUser
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Syncs user profile fields to Firestore.
 * Best-effort: failures are silently ignored and do not propagate.
 * On 401 (expired token), attempts refreshTokenIfNeeded and retries once.
 */
suspend fun AuthRepository.pushProfileToFirestore(user: FarolUser): Unit = withContext(Dispatchers.IO) {
    // Without an ID token the request cannot be authorized, so the function returns quietly.
    val idToken = user.idToken ?: return@withContext
    try {
        // Each updateMask.fieldPaths names a path to replace. A path in the mask but missing from
        // the body would be deleted, so the mask and the body cover the same nine paths.
        val url = "https://firestore.googleapis.com/v1/projects/$projectId/databases/(default)/documents/users/${user.uid}?updateMask.fieldPaths=name&updateMask.fieldPaths=email&updateMask.fieldPaths=favoriteCategories&updateMask.fieldPaths=preferences.favoriteCategories&updateMask.fieldPaths=savedEventIds&updateMask.fieldPaths=bookmarks&updateMask.fieldPaths=removedEvents&updateMask.fieldPaths=hiddenEvents&updateMask.fieldPaths=hiddenDayEvents"

        val body = JsonObject().apply {
            add("fields", JsonObject().apply {
                add("name", JsonObject().apply {
                    // A null display name is sent as an empty string.
                    addProperty("stringValue", user.displayName ?: "")
                })
                add("email", JsonObject().apply {
                    addProperty("stringValue", user.email)
                })
                add("favoriteCategories", JsonObject().apply {
                    add("arrayValue", JsonObject().apply {
                        add("values", JsonArray().also { arr ->
                            user.favoriteCategories.forEach { cat ->
                                arr.add(JsonObject().apply {
                                    addProperty("stringValue", cat)
                                })
                            }
                        })
                    })
                })
                // Masked as preferences.favoriteCategories, so other entries under preferences
                // stay as they are on the server.
                add("preferences", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", JsonObject().apply {
                            add("favoriteCategories", JsonObject().apply {
                                add("arrayValue", JsonObject().apply {
                                    add("values", JsonArray().also { arr ->
                                        user.favoriteCategories.forEach { cat ->
                                            arr.add(JsonObject().apply {
                                                addProperty("stringValue", cat)
                                            })
                                        }
                                    })
                                })
                            })
                        })
                    })
                })
                // Sent as an array in the set's iteration order.
                add("savedEventIds", JsonObject().apply {
                    add("arrayValue", JsonObject().apply {
                        add("values", JsonArray().also { arr ->
                            user.savedEventIds.forEach { id ->
                                arr.add(JsonObject().apply {
                                    addProperty("stringValue", id)
                                })
                            }
                        })
                    })
                })
                // The raw map becomes the mapValue's fields directly, so its lookup keys turn into
                // Firestore map keys. Its records are already in Firestore value format.
                add("bookmarks", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", rawBookmarks)
                    })
                })
                add("removedEvents", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", rawRemovedEvents)
                    })
                })
                add("hiddenEvents", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", rawRemovedEvents)
                    })
                })
                add("hiddenDayEvents", JsonObject().apply {
                    add("mapValue", JsonObject().apply {
                        add("fields", rawHiddenDayEvents)
                    })
                })
            })
        }

        // A PATCH with an update mask updates the document, or creates it if missing. The ID token
        // goes in a Bearer header.
        val req = Request.Builder()
            .url(url)
            .patch(body.toString().toRequestBody("application/json".toMediaType()))
            .header("Authorization", "Bearer $idToken")
            .build()

        // Only the status is read, so the response is closed at once.
        val resp = client.newCall(req).execute().also { it.close() }
        // Only a 401 triggers a retry, and only once. refreshTokenIfNeeded saves the new tokens to
        // prefs, but the user passed in still holds the old ones.
        if (resp.code == 401 && user.refreshToken != null) {
            val refreshed = refreshTokenIfNeeded(user.refreshToken)
            if (refreshed != null) {
                val retryReq = Request.Builder()
                    .url(url)
                    .patch(body.toString().toRequestBody("application/json".toMediaType()))
                    .header("Authorization", "Bearer $refreshed")
                    .build()
                // The retry's status is not checked, and any exception falls to the catch below.
                client.newCall(retryReq).execute().close()
            }
        }
    } catch (_: Exception) {
        // Best-effort — Firestore sync failure should never break the user experience
    }
}
