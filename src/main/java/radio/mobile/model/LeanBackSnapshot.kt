/*
 * Immutable state bundling connection, stream health, playback, queue, listener presence, schedule
 * and timing; every field defaults to a disconnected, stopped or empty value.
 */
package radio.mobile.model

data class LeanBackSnapshot(
    val connection: ConnectionState = ConnectionState.Disconnected,
    val streamHealth: StreamHealthStatus = StreamHealthStatus.Disconnected,
    val playback: PlaybackIntent = PlaybackIntent.Stopped,
    val current: StationItem? = null,
    val next: StationItem? = null,
    val queue: List<StationItem> = emptyList(),
    val streamToken: String? = null,
    val listenerPeak: Int = 0,
    val totalListeners: Int = 0,
    val presence: List<ListenerPresence> = emptyList(),
    val djSchedule: DjSchedule = DjSchedule(),
    val timing: PlaybackTiming = PlaybackTiming(),
    val error: String? = null,
) {
    /**
     * Playable only with a stream token; null, empty or whitespace-only tokens all count as not
     * playable.
     */
    val isPlayable: Boolean get() = !streamToken.isNullOrBlank()
}
