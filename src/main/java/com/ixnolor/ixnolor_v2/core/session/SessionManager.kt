package com.ixnolor.ixnolor_v2.core.session

import android.content.Context

/**
 * Keeps the access token, the user's name and the login identifier in private preferences, so a
 * sign-in survives restarts until clear() is called.
 */
class SessionManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("ixnolor_session", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString("access_token", null)

    fun getActiveAuthToken(): String? = token()

    fun save(token: String, fullName: String?, identifier: String) {
        prefs.edit().putString("access_token", token).putString("full_name", fullName).putString("identifier", identifier).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
