/*
 * Decoded station list; an absent stations key yields an empty list.
 */
package radio.mobile.model

import kotlinx.serialization.Serializable

@Serializable
data class StationIndexResponse(
    val stations: List<StationSummary> = emptyList()
)
