/*
 * Persists a one-way has-reacted flag in private SharedPreferences; it reads false until
 * markReacted is first called, and nothing here resets it.
 */
package radio.mobile.ui

import android.content.Context

/**
 * Device-local flag for whether the user has sent a reaction yet, stored in SharedPreferences.
 */
object ReactionTeaching {
    private const val PREFS = "lean_back_stage"
    private const val KEY = "has_reacted"

    fun hasReacted(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

    fun markReacted(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Skips the write when the flag is already set.
        if (!prefs.getBoolean(KEY, false)) {
            prefs.edit().putBoolean(KEY, true).apply()
        }
    }
}
