/*
 * How playback ended: nothing to report, a pause, or a stop that carries the station.
 */
package radio.mobile.station

internal sealed interface PlaybackEndedOutcome {
    data object None : PlaybackEndedOutcome

    data object Paused : PlaybackEndedOutcome

    data class Stopped(
        val station: StationUiState,
    ) : PlaybackEndedOutcome
}
