package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A site the events feed is gathered from; events point at it through Event.sourceId.
 */
data class EventSource(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String
)
