/*
 * Turns a chosen station into a call to selectStation. It keeps every other argument that
 * selectStation needs, so the UI can pass a single (StationUiState) -> Unit callback.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel
import radio.mobile.station.StationUiState

internal class SelectStationAction(
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val onRequestNotificationPermission: (() -> Unit) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val playbackController: PlaybackController,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : (StationUiState) -> Unit {
    /**
     * The station is the only input that changes per call. The permission callback, scope,
     * controller, failure text and status state are fixed at construction, so one instance can
     * handle any station passed to it.
     */
    override fun invoke(station: StationUiState) {
        selectStation(
            stationSelectionViewModel = stationSelectionViewModel,
            onRequestNotificationPermission = onRequestNotificationPermission,
            coroutineScope = coroutineScope,
            playbackController = playbackController,
            playbackCommandFailedMessage = playbackCommandFailedMessage,
            statusOverride = statusOverride,
            station = station,
        )
    }
}
