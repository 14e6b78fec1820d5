/*
 * Maps the JSON events payload onto Kotlin fields through Gson, mapping snake_case keys such as
 * generated_at to camelCase properties.
 */
package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

data class EventsResponse(
    @SerializedName("generated_at") val generatedAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("categories") val categories: List<String> = emptyList(),
    @SerializedName("sources") val sources: List<EventSource> = emptyList(),
    @SerializedName("events") val events: List<Event> = emptyList()
)
