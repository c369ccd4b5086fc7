/*
 * Carries one DJ slot, decoded by kotlinx.serialization from snake_case JSON keys.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys still decode.
 */
@Serializable
data class DjSummary(
    @SerialName("dj_id") val djId: String? = null,
    @SerialName("dj_name") val djName: String? = null,
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_time") val endTime: String? = null,
    @SerialName("image_url") val imageUrl: String? = null
)
