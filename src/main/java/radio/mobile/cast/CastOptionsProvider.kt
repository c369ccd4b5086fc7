/*
 * Supplies the options the Cast framework uses to build its shared context. These are the receiver
 * application id, media options with the Cast media notification turned off, and no extra session
 * providers.
 */
package radio.mobile.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId("CAST_APP_ID_PLACEHOLDER")
            .setCastMediaOptions(
                CastMediaOptions.Builder()
                    // No Cast media notification.
                    .setNotificationOptions(null)
                    .build(),
            )
            .build()

    /**
     * Null means the framework adds no session providers beyond its default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
