/*
 * Saves one listening intent (station id, play-requested and paused flags) in a private
 * SharedPreferences file, tied to a session by a SHA-256 hash of the cookie rather than the cookie
 * itself. write stores that hash next to the intent, and read returns the intent only when the
 * caller's trimmed cookie hashes to the stored value, so another session sees null. clear removes
 * all four keys in one edit.
 */
package radio.mobile.station

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidListeningIntentStore private constructor(
    private val preferences: SharedPreferences,
) : ListeningIntentStore {
    @Inject
    constructor(
        @ApplicationContext context: Context,
    ) : this(
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
    )

    /**
     * Returns null for a blank cookie, a hash mismatch, or a missing or blank station id. The two
     * flags fall back to false when absent.
     */
    override fun read(sessionCookie: String): ListeningIntent? {
        val normalizedSessionCookie = sessionCookie.trim()
        if (normalizedSessionCookie.isBlank()) {
            return null
        }

        if (preferences.getString(PREF_SESSION_COOKIE_HASH, null) != sessionCookieHash(normalizedSessionCookie)) {
            return null
        }

        val stationId = preferences.getString(PREF_STATION_ID, null)?.takeIf { it.isNotBlank() } ?: return null
        return ListeningIntent(
            stationId = stationId,
            playRequested = preferences.getBoolean(PREF_PLAY_REQUESTED, false),
            paused = preferences.getBoolean(PREF_PAUSED, false),
        )
    }

    /**
     * Both the cookie and the station id are trimmed, and if either is blank nothing is written,
     * so an earlier intent stays in place. Each write overwrites the previous one, so the file
     * holds at most one intent.
     */
    override fun write(sessionCookie: String, listeningIntent: ListeningIntent) {
        val normalizedSessionCookie = sessionCookie.trim()
        val normalizedStationId = listeningIntent.stationId.trim()
        if (normalizedSessionCookie.isBlank() || normalizedStationId.isBlank()) {
            return
        }

        preferences.edit()
            .putString(PREF_SESSION_COOKIE_HASH, sessionCookieHash(normalizedSessionCookie))
            .putString(PREF_STATION_ID, normalizedStationId)
            .putBoolean(PREF_PLAY_REQUESTED, listeningIntent.playRequested)
            .putBoolean(PREF_PAUSED, listeningIntent.paused)
            .apply()
    }

    override fun clear() {
        preferences.edit()
            .remove(PREF_SESSION_COOKIE_HASH)
            .remove(PREF_STATION_ID)
            .remove(PREF_PLAY_REQUESTED)
            .remove(PREF_PAUSED)
            .apply()
    }

    companion object {
        const val PREFERENCES_NAME = "radio_mobile_listening_intent"
        const val PREF_SESSION_COOKIE_HASH = "session_cookie_hash"
        const val PREF_STATION_ID = "station_id"
        const val PREF_PLAY_REQUESTED = "play_requested"
        const val PREF_PAUSED = "paused"

        fun fromPreferences(preferences: SharedPreferences): AndroidListeningIntentStore =
            AndroidListeningIntentStore(preferences)
    }
}
