/*
 * A station's season decorations as raw JSON, empty when absent.
 */
package radio.mobile.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class StationSeasonSummary(
    val decorations: JsonObject = JsonObject(emptyMap()),
)
