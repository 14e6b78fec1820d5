/*
 * Builds comparison keys for events from their title and venue, so differently written copies of
 * one event map to the same string.
 */
package com.cydezo.app.data.auth

import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

private val DIACRITICS_REGEX = Regex("\\p{InCombiningDiacriticalMarks}+")
 private val QUOTES_REGEX = Regex("[\u2018'\u2019\u201C\u201D\"\u00AB\u00BB]")
 private val SEPARATORS_REGEX = Regex("[\\s\\-_\u2013\u2014|/]+")
private val NORMALIZE_CACHE = ConcurrentHashMap<String, String>(4096)

/**
 * Removes accents, turns all listed quotes into an apostrophe, merges runs of separators into one
 * space, then lowercases. For example, "Café – Noite" becomes "cafe noite".
 */
internal fun normalizeTitleKey(title: String?): String {
    if (title.isNullOrBlank()) return ""
    // Entries are keyed by the raw title before trimming, so " Café" and "Café" take separate
    // slots even though both map to "cafe".
    NORMALIZE_CACHE[title]?.let { return it }
    val normalized = Normalizer.normalize(title.trim(), Normalizer.Form.NFD)
        .replace(DIACRITICS_REGEX, "")
        .replace(QUOTES_REGEX, "'")
        .replace(SEPARATORS_REGEX, " ")
        .trim()
        .lowercase(Locale.ROOT)
    // The cache stops growing at 16384 entries. New titles after that are normalized on every
    // call.
    if (NORMALIZE_CACHE.size < 16384) NORMALIZE_CACHE[title] = normalized
    return normalized
}

/**
 * The venue goes through the same normalizer and cache, and ":::" joins the parts, so a title
 * "Show" with a null venue gives "show:::".
 */
internal fun normalizeEventKey(title: String?, venue: String?): String =
    "${normalizeTitleKey(title)}:::${normalizeTitleKey(venue)}"
