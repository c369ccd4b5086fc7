/*
 * Keeps a single station-instance token in a private SharedPreferences file, scoped to a base URL
 * and a session. writeToken stores the normalized URL, a SHA-256 hash of the cookie and the token
 * together. readToken returns the token only when both the URL and the cookie hash match, and null
 * otherwise. Older data may hold the cookie in plaintext, and each read converts it to a hash
 * before comparing.
 */
package radio.mobile.station

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidStationInstanceTokenStore private constructor(
    private val preferences: SharedPreferences,
) : StationInstanceTokenStore {
    @Inject
    constructor(
        @ApplicationContext context: Context,
    ) : this(
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
    )

    override fun readToken(baseUrl: String, sessionCookie: String): String? {
        // Trailing slashes are removed, so "base/" and "base" compare as the same stored URL.
        val normalizedBaseUrl = baseUrl.trim().trimEnd('/')
        val normalizedSessionCookie = sessionCookie.trim()
        if (normalizedBaseUrl.isBlank() || normalizedSessionCookie.isBlank()) {
            return null
        }

        // Must run before the comparison so that a cookie saved under the legacy plaintext key is
        // compared as a hash.
        migrateLegacyPlaintextCookie()
        if (preferences.getString(PREF_BASE_URL, null) != normalizedBaseUrl ||
            preferences.getString(PREF_SESSION_COOKIE_HASH, null) != sessionCookieHash(normalizedSessionCookie)
        ) {
            return null
        }

        return preferences.getString(PREF_STATION_INSTANCE_TOKEN, null)?.takeIf { it.isNotBlank() }
    }

    override fun writeToken(baseUrl: String, sessionCookie: String, token: String) {
        val normalizedBaseUrl = baseUrl.trim().trimEnd('/')
        val normalizedSessionCookie = sessionCookie.trim()
        val normalizedToken = token.trim()
        if (normalizedBaseUrl.isBlank() || normalizedSessionCookie.isBlank() || normalizedToken.isBlank()) {
            return
        }

        preferences.edit()
            .putString(PREF_BASE_URL, normalizedBaseUrl)
            .putString(PREF_SESSION_COOKIE_HASH, sessionCookieHash(normalizedSessionCookie))
            .remove(PREF_LEGACY_SESSION_COOKIE)
            .putString(PREF_STATION_INSTANCE_TOKEN, normalizedToken)
            .apply()
    }

    override fun clear() {
        preferences.edit()
            .remove(PREF_BASE_URL)
            .remove(PREF_SESSION_COOKIE_HASH)
            .remove(PREF_LEGACY_SESSION_COOKIE)
            .remove(PREF_STATION_INSTANCE_TOKEN)
            .apply()
    }

    /**
     * Replaces the plaintext cookie with its trimmed hash and deletes the plaintext copy. Does
     * nothing when no legacy value exists.
     */
    private fun migrateLegacyPlaintextCookie() {
        val legacyCookie = preferences.getString(PREF_LEGACY_SESSION_COOKIE, null) ?: return
        preferences.edit()
            .putString(PREF_SESSION_COOKIE_HASH, sessionCookieHash(legacyCookie.trim()))
            .remove(PREF_LEGACY_SESSION_COOKIE)
            .apply()
    }

    companion object {
        const val PREFERENCES_NAME = "radio_mobile_station_instance"
        const val PREF_BASE_URL = "base_url"
        const val PREF_LEGACY_SESSION_COOKIE = "session_cookie"
        const val PREF_SESSION_COOKIE_HASH = "session_cookie_hash"
        const val PREF_STATION_INSTANCE_TOKEN = "station_instance_token"

        fun fromPreferences(preferences: SharedPreferences): AndroidStationInstanceTokenStore =
            AndroidStationInstanceTokenStore(preferences)
    }
}
