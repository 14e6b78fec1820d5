package com.cydezo.app.data.auth

import com.cydezo.app.data.model.FarolUser
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Returns success(true) whenever no exception is thrown, whatever HTTP status either call gets.
 * signOut runs on both paths, so the local session always ends.
 */
suspend fun AuthRepository.queueAccountDeletionRequest(user: FarolUser): Result<Boolean> {
    return withContext(Dispatchers.IO) {
        try {
            var idToken = user.idToken

            // A refresh is tried only when there is no stored token at all.
            if (idToken.isNullOrBlank() && !user.refreshToken.isNullOrBlank()) {
                idToken = refreshTokenIfNeeded(user.refreshToken)
            }

            if (!idToken.isNullOrBlank() && user.uid.isNotBlank()) {
                val firestoreUrl =
                    "https://firestore.googleapis.com/v1/projects/$projectId/databases/(default)/documents/users/${user.uid}"

                val deleteRequest = Request.Builder()
                    .url(firestoreUrl)
                    .delete()
                    .header("Authorization", "Bearer $idToken")
                    .build()

                val response = client.newCall(deleteRequest).execute()

                // Retries once after a 401 with a refreshed token. That newer token is also used
                // for the account delete below.
                if (response.code == 401 && !user.refreshToken.isNullOrBlank()) {
                    val newToken = refreshTokenIfNeeded(user.refreshToken)
                    if (newToken != null) {
                        idToken = newToken

                        val retryRequest = Request.Builder()
                            .url(firestoreUrl)
                            .delete()
                            .header("Authorization", "Bearer $idToken")
                            .build()

                        client.newCall(retryRequest).execute()
                    }
                }
            }

            // Runs after the profile document delete, because that request is authorized by this
            // same user's token.
            if (!idToken.isNullOrBlank()) {
                val identityUrl =
                    "https://identitytoolkit.googleapis.com/v1/accounts:delete?key=$apiKey"

                val body = JsonObject().apply {
                    addProperty("idToken", idToken)
                }
                    .toString()
                    .toRequestBody("application/json".toMediaType())

                val deleteRequest = Request.Builder()
                    .url(identityUrl)
                    .post(body)
                    .build()

                client.newCall(deleteRequest).execute()
            }

            signOut()
            Result.success(true)
        } catch (e: Exception) {
            signOut()
            Result.failure(e)
        }
    }
}
