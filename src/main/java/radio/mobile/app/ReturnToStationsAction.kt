package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

/**
 * Returns to station selection from a screen event. Gets the playback controller but no
 * permission callback, so returning to the station list cannot trigger a notification permission
 * request.
 */
internal class ReturnToStationsAction(
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Not suspending. The coroutine scope is passed through so returnToStations can launch
     * playback work in it.
     */
    override fun invoke() {
        returnToStations(
            stationSelectionViewModel = stationSelectionViewModel,
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            playbackCommandFailedMessage = playbackCommandFailedMessage,
            statusOverride = statusOverride,
        )
    }
}
