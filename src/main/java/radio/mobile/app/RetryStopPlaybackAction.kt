/*
 * Holds a coroutine scope, playback controller, failure text and status state, so a retried stop
 * reruns stopPlayback with the same arguments.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController

internal class RetryStopPlaybackAction(
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Makes the same call as StopPlaybackAction, and the two differ only in name.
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
