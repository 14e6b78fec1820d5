/*
 * Holds one FirebaseAnalytics handle, null until init finds the google_app_id resource and
 * getInstance succeeds; every logging call returns early while it is null. log turns a parameter
 * map into a Bundle, and screen and eventParams only build inputs for it.
 */
package com.cydezo.app.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cydezo.app.data.model.Event
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * App analytics — backed by Firebase Google Analytics. Logs custom events and
 * screen views. No-op if Firebase isn't configured (google-services.json
 * absent) or if anything goes wrong.
 */
object Analytics {
    private const val TAG = "FarolAnalytics"
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun init(context: Context) {
        // A skipped or failed init leaves the field null, so a later call tries again.
        if (firebaseAnalytics != null) return
        val app = context.applicationContext
        // getIdentifier returns 0 when no such string resource exists.
        val appId = app.resources.getIdentifier("google_app_id", "string", app.packageName)
        if (appId == 0) { Log.i(TAG, "google-services.json not configured; analytics disabled."); return }
        firebaseAnalytics = try { FirebaseAnalytics.getInstance(app) } catch (e: Exception) {
            Log.w(TAG, "Firebase Analytics unavailable", e); null
        }
    }

    /** Log a custom event with optional params. */
    fun log(name: String, params: Map<String, Any?> = emptyMap()) {
        val analytics = firebaseAnalytics ?: return
        try {
            val bundle = Bundle().apply {
                putString("platform", "android")
                // Nulls and blank strings are dropped, Int and Float widen, and Booleans become
                // text: ("free" to true, "count" to 3) gives free="on", count=3L.
                for ((k, v) in params) when (v) {
                    null -> {}
                    is String -> if (v.isNotBlank()) putString(k, v.take(100))
                    is Boolean -> putString(k, if (v) "on" else "off")
                    is Int -> putLong(k, v.toLong())
                    is Long -> putLong(k, v)
                    is Float -> putDouble(k, v.toDouble())
                    is Double -> putDouble(k, v)
                    else -> putString(k, v.toString().take(100))
                }
            }
            // Names over 40 characters are cut, not rejected; any exception is logged and
            // swallowed.
            analytics.logEvent(name.take(40), bundle)
        } catch (e: Exception) { Log.w(TAG, "logEvent failed: $name", e) }
    }

    /** Log a screen view. */
    fun screen(name: String) = log(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        mapOf(FirebaseAnalytics.Param.SCREEN_NAME to name, FirebaseAnalytics.Param.SCREEN_CLASS to name)
    )

    /**
     * Exceptions are swallowed silently, unlike log, which writes a warning.
     */
    fun setUserId(uid: String?) { try { firebaseAnalytics?.setUserId(uid) } catch (_: Exception) {} }

    /** Convenience: an event's params for analytics. */
    fun eventParams(e: Event) = mapOf(
        "event_id" to e.id,
        "event_title" to e.title,
        "category" to e.category,
        "source" to e.sourceId,
        "venue" to e.venue
    )
}
