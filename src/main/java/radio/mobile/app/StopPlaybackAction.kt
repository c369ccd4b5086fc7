/*
 * Sends a stop request to stopPlayback, using a stored scope, controller, failure text and status
 * state.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController

internal class StopPlaybackAction(
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Makes the same call as RetryStopPlaybackAction, so a first stop and a retried stop take one
     * path.
     */
    override fun invoke() {
        stopPlayback(
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            playbackCommandFailedMessage = playbackCommandFailedMessage,
            statusOverride = statusOverride,
        )
    }
}
