/*
 * Writes use apply(), so the in-memory value changes at once and reaches disk later. A read right
 * after a put already sees the new value.
 */
package ai.mnemo.whoo.helpers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default SharedPreferences under plain typed getters and setters; a missing string
 * reads as "".
 */
class TinyDB(context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A null from getString still becomes "" here, so callers never receive null.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * Unlike getString, the caller chooses what an absent key reads as. A key stored with another
     * type makes SharedPreferences throw ClassCastException.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
