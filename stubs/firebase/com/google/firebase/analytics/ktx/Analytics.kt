// Stand-in for Firebase Analytics, which no registry here serves: it sends nothing and keeps what
// is set. Compiled with the app.
package com.google.firebase.analytics.ktx

import com.google.firebase.ktx.Firebase

/**
 * Stores a null property value as a key mapped to null, whereas Firebase Analytics clears that
 * user property when given null.
 */
object FirebaseAnalytics {
    var userId: String? = null
        private set
    val userProperties = mutableMapOf<String, String?>()

    fun setUserId(id: String?) {
        userId = id
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics
