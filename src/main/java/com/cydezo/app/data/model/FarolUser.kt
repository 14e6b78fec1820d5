/*
 * Holds a signed-in user's identity, tokens, category preferences and saved or hidden event ids,
 * plus a derived admin check.
 */
package com.cydezo.app.data.model

data class FarolUser(
    val uid: String,
    val email: String,
    val displayName: String? = null,
    val photoUrl: String? = null,
    val idToken: String? = null,
    val refreshToken: String? = null,
    val favoriteCategories: List<String> = emptyList(),
    val savedEventIds: Set<String> = emptySet(),
    val hiddenEventIds: Set<String> = emptySet(),
    val isAdmin: Boolean = false
) {
    val hasAdminAccess: Boolean
        get() = isAdmin || email.trim().lowercase() in ADMIN_EMAILS
}
