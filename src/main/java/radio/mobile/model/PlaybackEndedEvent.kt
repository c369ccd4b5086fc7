/*
 * Describes one playback end with a sequence number, a pause-or-stop reason and a station id that
 * may be null.
 */
package radio.mobile.model

data class PlaybackEndedEvent(
    val sequence: Long,
    val reason: PlaybackEndReason,
    val stationId: String?
)
