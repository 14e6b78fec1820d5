package com.cydezo.app.data.auth

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

/**
 * Calls Firebase Auth REST API to exchange a refresh token for a new ID token.
 * Returns the new idToken or null if refresh fails.
 */
suspend fun refreshTokenIfNeeded(refreshToken: String?, repo: AuthRepository): String? = with(repo) { withContext(Dispatchers.IO) {
    // A missing or blank refresh token returns null without any network call.
    if (refreshToken.isNullOrBlank()) return@withContext null
    try {
        val refreshUrl = "https://securetoken.googleapis.com/v1/token?key=$apiKey"
        val formBody = FormBody.Builder()
            .add("grant_type", "refresh_token")
            .add("refresh_token", refreshToken)
            .build()
        val refreshRequest = Request.Builder()
            .url(refreshUrl)
            .post(formBody)
            .build()
        val refreshResponse = client.newCall(refreshRequest).execute()
        if (refreshResponse.isSuccessful) {
            val refreshJson = gson.fromJson(refreshResponse.body?.string(), JsonObject::class.java)
            val newIdToken = refreshJson.get("id_token")?.asString
            // The response may omit refresh_token; the stored one is then kept.
            val newRefreshToken = refreshJson.get("refresh_token")?.asString
            // Update locally stored tokens
            if (newIdToken != null) {
                // Stored tokens change only when a saved user exists, but the new ID token is
                // returned either way.
                val currentUser = loadSavedUser()
                if (currentUser != null) {
                    saveUserLocally(currentUser.copy(
                        idToken = newIdToken,
                        refreshToken = newRefreshToken ?: currentUser.refreshToken
                    ))
                }
            }
            newIdToken
        } else {
            // A refused refresh leaves the body unread, so the response is closed here.
            refreshResponse.close()
            null
        }
    } catch (_: Exception) { null }
} }
