/*
 * Runs the play step through runPlaybackCommand, tagged with the action name "play". Its error
 * callback calls returnToStations on the station view model.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import radio.mobile.playback.PlaybackController
import radio.mobile.station.StationSelectionViewModel

internal class StartPlaybackCommand(
    private val playbackController: PlaybackController,
    private val stationSelectionViewModel: StationSelectionViewModel,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call wraps the controller in a fresh PlayCommand. The stored failure text goes in as
     * fallbackText, and the status state as statusOverride.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        runPlaybackCommand(
            fallbackText = playbackCommandFailedMessage,
            statusOverride = statusOverride,
            actionName = "play",
            command = PlayCommand(playbackController),
            onError = { stationSelectionViewModel.returnToStations() },
        )
    }
}
