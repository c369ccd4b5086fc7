package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import radio.mobile.OneShotRadioApplication
import radio.mobile.model.StreamHealthStatus

/**
 * Without a play request nothing is published, so an idle service keeps its last health status.
 */
internal fun RadioPlaybackService.recoverStreamOnNetworkLost(
    app: OneShotRadioApplication,
    exoPlayer: ExoPlayer,
) {
    // Report reconnecting right away and start the retry watchdog.
    if (playRequested) {
        publishStreamHealth(StreamHealthStatus.Reconnecting)
        startRetryWatchdog(app, exoPlayer)
    }
}
