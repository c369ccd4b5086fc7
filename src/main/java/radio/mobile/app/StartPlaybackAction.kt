package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

/**
 * Starts playback from a screen event: a callable object bundling what startPlayback needs, so the
 * screen can hand it on as a plain () -> Unit click handler.
 */
internal class StartPlaybackAction(
    private val onRequestNotificationPermission: (() -> Unit) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Not suspending, unlike the transition classes. The coroutine scope is handed over so
     * startPlayback can launch work in it. Each call forwards every captured dependency to
     * startPlayback unchanged.
     */
    override fun invoke() {
        // The permission requester takes a () -> Unit, so the helper can supply its own
        // continuation.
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
