/*
 * Stores the last chosen station id in a private SharedPreferences file and returns null when it
 * is missing or blank. The injected constructor opens the file from the application context, and
 * fromPreferences wraps a given preferences instance with the same logic.
 */
package radio.mobile.station

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AndroidLastStationStore private constructor(
    private val preferences: SharedPreferences,
) : LastStationStore {
    @Inject
    constructor(
        @ApplicationContext context: Context,
    ) : this(
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
    )

    override fun readLastStationId(): String? =
        preferences.getString(PREF_LAST_STATION_ID, null)?.takeIf { it.isNotBlank() }

    override fun writeLastStationId(stationId: String) {
        // Whitespace is trimmed, and blank input returns early, so a value like "  " leaves the
        // saved id unchanged rather than clearing it.
        val normalized = stationId.trim()
        if (normalized.isBlank()) {
            return
        }

        preferences.edit()
            .putString(PREF_LAST_STATION_ID, normalized)
            .apply()
    }

    companion object {
        const val PREFERENCES_NAME = "radio_mobile_station"
        const val PREF_LAST_STATION_ID = "last_station_id"

        fun fromPreferences(preferences: SharedPreferences): AndroidLastStationStore =
            AndroidLastStationStore(preferences)
    }
}
