/*
 * Decoded JSON stream settings; missing keys default to disabled with no URL.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StationAudioChannelSummary(
    @SerialName("stream_enabled") val streamEnabled: Boolean = false,
    @SerialName("stream_url") val streamUrl: String? = null
)
