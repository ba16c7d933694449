/*
 * Values are stored as Gson strings under a key in one private preferences file. setup must run
 * before any other call, because mPrefs is lateinit.
 */
package com.zallatro.whicart.controllers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

// Objects kept as JSON in the shared preferences. Set up once by the Application class.
object SharedPrefController {
    private lateinit var mPrefs: SharedPreferences
    private val mGson = Gson()

    fun setup(context: Context) {
        mPrefs = context.getSharedPreferences("whicart", Context.MODE_PRIVATE)
    }

    // The stored object as default's class, or default when nothing is stored.
    fun get(key: String, default: Any): Any {
        val json = mPrefs.getString(key, null) ?: return default
        // Gson reads with default's runtime class, so get("city", City()) gives back a City.
        return mGson.fromJson(json, default.javaClass)
    }

    fun store(key: String, value: Any) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        mPrefs.edit().putString(key, mGson.toJson(value)).apply()
    }

    fun remove(key: String) {
        mPrefs.edit().remove(key).apply()
    }
}
