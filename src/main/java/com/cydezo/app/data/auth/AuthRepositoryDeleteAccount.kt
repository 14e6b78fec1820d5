/*
 * Deletes the user's Firestore profile document and then the identity account, through two REST
 * calls on the IO dispatcher that use the repository's client, projectId and apiKey. A token
 * obtained at the start or after a 401 on the document delete is reused for the account delete.
 * Only the account delete decides the result.
 */
package com.cydezo.app.data.auth

import com.cydezo.app.data.model.FarolUser
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Returns success(true) and signs out only when the account delete succeeds; with no token, a
 * refused delete or an exception it returns failure and the local session stays.
 */
suspend fun AuthRepository.deleteRemoteAccount(user: FarolUser): Result<Boolean> {
    return withContext(Dispatchers.IO) {
        try {
            var idToken = user.idToken

            // With no id token but a refresh token, whatever refreshTokenIfNeeded returns is used.
            // A null or blank result skips both deletes, which leaves deleted false and returns
            // failure.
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

                // Only the status is read, so the response is closed at once.
                val response = client.newCall(deleteRequest).execute().also { it.close() }

                // A 401 on the document delete gets one refresh and one retry. The new token is
                // kept in idToken so the account delete below sends it too.
                if (response.code == 401 && !user.refreshToken.isNullOrBlank()) {
                    val newToken = refreshTokenIfNeeded(user.refreshToken)
                    if (newToken != null) {
                        idToken = newToken

                        val retryRequest = Request.Builder()
                            .url(firestoreUrl)
                            .delete()
                            .header("Authorization", "Bearer $idToken")
                            .build()

                        // The retry's status is not read, so a failed document delete still lets
                        // the account delete go ahead.
                        client.newCall(retryRequest).execute().close()
                    }
                }
            }

            var deleted = false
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

                // use closes the response, and only a 2xx status counts as deleted.
                deleted = client.newCall(deleteRequest).execute().use { it.isSuccessful }
            }
            if (!deleted) return@withContext Result.failure(Exception("Não foi possível excluir a conta. Entre novamente e tente outra vez."))

            // Sign-out runs only after a confirmed account delete. An exception thrown by signOut
            // is turned into failure by the catch.
            signOut()
            Result.success(true)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
