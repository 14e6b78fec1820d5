package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One agenda entry of the events feed. date is "yyyy-MM-dd"; startTime and endTime are free text,
 * and a blank or "a confirmar" start time means the time is not known yet. lat and lng are null
 * when the feed has no coordinates.
 */
data class Event(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("category") val category: String,
    @SerializedName("date") val date: String,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    @SerializedName("venue") val venue: String? = null,
    @SerializedName("neighborhood") val neighborhood: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lng") val lng: Double? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("source_id") val sourceId: String? = null,
    @SerializedName("is_free") val isFree: Boolean = false,
    @SerializedName("is_kids") val isKids: Boolean = false
)
