/*
 * Maps one showtime record from JSON through Gson key names, linking a movie and a theater by
 * their ids.
 */
package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the two ids and time are required; price is typed Any? so any JSON value kind fits, and
 * readers must check its runtime type.
 */
data class Session(
    @SerializedName("movie_id") val movieId: String,
    @SerializedName("theater_id") val theaterId: String,
    @SerializedName("time") val time: String,
    @SerializedName("audio") val audio: String? = null,
    @SerializedName("room") val room: String? = null,
    @SerializedName("tech") val tech: String? = null,
    @SerializedName("price") val price: Any? = null,
    @SerializedName("ticket_url") val ticketUrl: String? = null
)
