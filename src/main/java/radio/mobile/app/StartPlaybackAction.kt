package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

/** Starts playback from a screen event. */
internal class StartPlaybackAction(
    private val onRequestNotificationPermission: (() -> Unit) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val playbackCommandFailed: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Not suspending, unlike the transition classes. The coroutine scope is handed over so
     * startPlayback can launch work in it.
     */
    override fun invoke() {
        // The permission requester takes a () -> Unit, so the helper can supply its own
        // continuation.
        startPlayback(
            onRequestNotificationPermission = onRequestNotificationPermission,
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            stationSelectionViewModel = stationSelectionViewModel,
            playbackCommandFailedText = playbackCommandFailed,
            statusOverride = statusOverride,
        )
    }
}
