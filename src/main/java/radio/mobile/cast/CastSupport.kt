/*
 * Decides whether Cast can be used and hands out the shared CastContext. castContext checks
 * enabled first and only then asks for the shared instance. Any failure maps to null, so callers
 * such as the button need only a null check.
 */
package radio.mobile.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Detection that Cast is present AND possible. Both a blank receiver app id
 * and a device without Google Play services degrade to "absent".
 */
object CastSupport {
    /**
     * Any Play services result other than SUCCESS, such as missing, disabled or needing an update,
     * counts as not enabled.
     */
    fun enabled(context: Context): Boolean {
        if ("CAST_APP_ID_PLACEHOLDER".isBlank()) {
            return false
        }
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /** The Cast context, or null when absent. */
    fun castContext(context: Context): CastContext? {
        if (!enabled(context)) {
            return null
        }
        return try {
            // Throwable is caught rather than Exception, so errors raised while the instance
            // initialises also fall back to null.
            CastContext.getSharedInstance(context)
        } catch (_: Throwable) {
            // The shared instance could not be created: treat Cast as absent.
            null
        }
    }
}
