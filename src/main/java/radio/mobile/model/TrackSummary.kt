/*
 * Track title, artist and image URL, each null when absent.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackSummary(
    val title: String? = null,
    val artist: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
)
