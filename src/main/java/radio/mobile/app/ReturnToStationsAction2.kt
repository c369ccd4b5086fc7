package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

/** Returns to station selection from a second screen event. */
internal class ReturnToStationsAction2(
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val playbackCommandFailed: String,
    private val statusOverride: MutableState<String?>,
) : () -> Unit {
    /**
     * Not suspending. The coroutine scope is passed through so returnToStations can launch
     * playback work in it.
     */
    override fun invoke() {
        // Same arguments as ReturnToStationsAction. Keep both in step if the helper's parameters
        // change.
        returnToStations(
            stationSelectionViewModel = stationSelectionViewModel,
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            playbackCommandFailedText = playbackCommandFailed,
            statusOverride = statusOverride,
        )
    }
}
