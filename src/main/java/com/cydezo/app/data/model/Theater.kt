/*
 * Maps one theater record from JSON, using Gson names to bind snake_case keys such as is_cultural.
 */
package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only name is non-null; the constructor defaults isCultural to false and every other field to
 * null.
 */
data class Theater(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String,
    @SerializedName("neighborhood") val neighborhood: String? = null,
    @SerializedName("zone") val zone: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("is_cultural") val isCultural: Boolean = false,
    @SerializedName("url") val url: String? = null
)
