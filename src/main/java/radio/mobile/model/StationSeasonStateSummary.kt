/*
 * Wraps an optional season for JSON; an absent key decodes as null.
 */
package radio.mobile.model

import kotlinx.serialization.Serializable

@Serializable
data class StationSeasonStateSummary(
    val season: StationSeasonSummary? = null,
)
