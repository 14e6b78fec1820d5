/*
 * Maps a movie's JSON record to Kotlin through Gson field names; when built in code only title
 * must be given, and every other field has a default.
 */
package com.cydezo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * duration is typed Any so it accepts whichever JSON type arrives, and trailerUrl is read from
 * either the trailer or the trailer_url key.
 */
data class Movie(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String,
    @SerializedName("original_title") val originalTitle: String? = null,
    @SerializedName("year") val year: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("duration") val duration: Any? = null,
    @SerializedName("genres") val genres: List<String> = emptyList(),
    @SerializedName("distributor") val distributor: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("synopsis") val synopsis: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName(value = "trailer", alternate = ["trailer_url"]) val trailerUrl: String? = null,
    @SerializedName("url") val url: String? = null
)
