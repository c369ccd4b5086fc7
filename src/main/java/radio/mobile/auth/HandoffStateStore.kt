/*
 * Persists a pending login handoff (state, verifier and callback URI) in app-private shared
 * preferences, so it outlives the process. Read treats the three values as one unit, and write and
 * clear change all three keys in a single edit committed with apply. Hilt builds the store from
 * the application context, and fromPreferences accepts any preferences instance directly.
 */
package radio.mobile.auth

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class HandoffStateStore private constructor(
    private val preferences: SharedPreferences,
) {
    @Inject
    constructor(@ApplicationContext context: Context) : this(
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
    )

    fun read(): PendingHandoff? {
        val state = preferences.getString(PREF_HANDOFF_STATE, null)
        val verifier = preferences.getString(PREF_HANDOFF_VERIFIER, null)
        val callbackUri = preferences.getString(PREF_HANDOFF_CALLBACK_URI, null)
        // A partial set counts as no handoff. For example, a stored state and verifier with a
        // blank callback URI read as null.
        if (state.isNullOrBlank() || verifier.isNullOrBlank() || callbackUri.isNullOrBlank()) return null
        return PendingHandoff(state = state, verifier = verifier, callbackUri = callbackUri)
    }

    fun write(handoff: PendingHandoff) {
        // Apply updates memory at once and writes to disk in the background, so a read right after
        // this call already sees the new values.
        preferences.edit()
            .putString(PREF_HANDOFF_STATE, handoff.state)
            .putString(PREF_HANDOFF_VERIFIER, handoff.verifier)
            .putString(PREF_HANDOFF_CALLBACK_URI, handoff.callbackUri)
            .apply()
    }

    fun clear() {
        preferences.edit()
            .remove(PREF_HANDOFF_STATE)
            .remove(PREF_HANDOFF_VERIFIER)
            .remove(PREF_HANDOFF_CALLBACK_URI)
            .apply()
    }

    companion object {
        const val PREFERENCES_NAME = "radio_mobile_login_handoff"
        const val PREF_HANDOFF_STATE = "handoff_state"
        const val PREF_HANDOFF_VERIFIER = "handoff_verifier"
        const val PREF_HANDOFF_CALLBACK_URI = "handoff_callback_uri"

        fun fromPreferences(preferences: SharedPreferences): HandoffStateStore =
            HandoffStateStore(preferences)
    }
}
