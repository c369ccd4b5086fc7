/*
 * Starts the radio playback service through the given Android context each time start is called.
 */
package radio.mobile.playback

import android.content.Context
import android.content.Intent
import radio.mobile.service.RadioPlaybackService

internal class AndroidPlaybackServiceStarter(
    private val context: Context,
) : PlaybackServiceStarter {
    override fun start() {
        context.startService(Intent(context, RadioPlaybackService::class.java))
    }
}
