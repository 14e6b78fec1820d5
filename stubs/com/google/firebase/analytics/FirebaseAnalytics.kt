// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry serves: the
// called members only. Each logged event is written to Logcat under the tag "FirebaseAnalytics",
// so that a run can read what the app logged.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        val text = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "$name {$text}")
    }

    /**
     * This only writes to Logcat, whereas real Firebase also attaches the id to the events logged
     * after it.
     */
    fun setUserId(id: String?) = Log.i(TAG, "user_id=$id")

    object Event { const val SCREEN_VIEW = "screen_view" }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
        private val instance by lazy { FirebaseAnalytics() }
        fun getInstance(context: Context) = instance
    }
}
