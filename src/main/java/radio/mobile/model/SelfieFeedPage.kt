/*
 * One page of selfie posts plus a cursor; missing fields decode as empty, null or false.
 */
package radio.mobile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelfieFeedPage(
    val items: List<SelfiePost> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
)
