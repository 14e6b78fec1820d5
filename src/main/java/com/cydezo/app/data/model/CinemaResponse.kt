package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The cinema feed. movies and theaters are keyed by id; sessions are keyed by date
 * ("yyyy-MM-dd"), and dates lists those days in order.
 */
data class CinemaResponse(
    @SerializedName("dates") val dates: List<String> = emptyList(),
    @SerializedName("movies") val movies: Map<String, Movie> = emptyMap(),
    @SerializedName("theaters") val theaters: Map<String, Theater> = emptyMap(),
    @SerializedName("sessions") val sessions: Map<String, List<Session>> = emptyMap()
)
