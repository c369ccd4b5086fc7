/*
 * Describes one selfie post decoded from JSON, with snake_case keys mapped to Kotlin property
 * names.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing id, timestamp, taken_at or image_url fails decoding, while the other keys default to
 * null.
 */
@Serializable
data class SelfiePost(
    val id: String,
    @SerialName("dj_id") val djId: String? = null,
    @SerialName("dj_name") val djName: String? = null,
    val timestamp: String,
    @SerialName("taken_at") val takenAt: String,
    val caption: String? = null,
    @SerialName("image_url") val imageUrl: String,
    val featured: Boolean? = null
)
