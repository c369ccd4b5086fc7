/*
 * Holds every argument that startPlayback needs as a reusable no-argument function object, so a
 * retry reruns the start with the same scope, controller, station view model, failure text and
 * status state.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

internal class RetryStartPlaybackAction(
    private val onRequestNotificationPermission: (() -> Unit) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Each call starts afresh from the stored values, and statusOverride is the caller's own
     * MutableState rather than a copy.
     */
    override fun invoke() {
        startPlayback(
            onRequestNotificationPermission = onRequestNotificationPermission,
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            stationSelectionViewModel = stationSelectionViewModel,
            playbackCommandFailedMessage = playbackCommandFailedMessage,
            statusOverride = statusOverride,
        )
    }
}
