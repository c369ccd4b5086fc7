/*
 * Describes a station as decoded from JSON, with only the slug and name required and every other
 * field defaulting when its key is absent.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The config and flag objects default to empty JSON objects, and the nested summaries default to
 * null, so payloads that leave them out still decode.
 */
@Serializable
data class StationSummary(
    val slug: String,
    val name: String,
    val description: String? = null,
    @SerialName("icon_config")
    val iconConfig: JsonObject = JsonObject(emptyMap()),
    val visibility: String? = null,
    @SerialName("feature_flags")
    val featureFlags: JsonObject = JsonObject(emptyMap()),
    @SerialName("audio_channel")
    val audioChannel: StationAudioChannelSummary? = null,
    val live: StationLiveSummary? = null,
    @SerialName("season_state")
    val seasonState: StationSeasonStateSummary? = null,
)
