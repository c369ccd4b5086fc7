/*
 * Carries a station's live state (current and next track and DJ, plus listener count), decoded
 * from snake_case JSON keys.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let absent JSON keys decode without error.
 */
@Serializable
data class StationLiveSummary(
    @SerialName("current_track") val currentTrack: TrackSummary? = null,
    @SerialName("next_track") val nextTrack: TrackSummary? = null,
    @SerialName("current_dj") val currentDj: DjSummary? = null,
    @SerialName("next_dj") val nextDj: DjSummary? = null,
    @SerialName("listener_count") val listenerCount: Int? = null,
)
