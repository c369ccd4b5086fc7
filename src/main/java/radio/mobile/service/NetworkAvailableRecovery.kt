package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import radio.mobile.OneShotRadioApplication
import radio.mobile.model.StreamHealthStatus

internal fun RadioPlaybackService.recoverStreamOnNetworkAvailable(
    app: OneShotRadioApplication,
    exoPlayer: ExoPlayer,
) {
    // When the network returns and the stream isn't live, restart recovery.
    if (playRequested && snapshot.streamHealth != StreamHealthStatus.Live) {
        // A Live stream is left alone, so a restored network never restarts running playback.
        attemptStreamRecovery(app, exoPlayer, true)
    }
}
