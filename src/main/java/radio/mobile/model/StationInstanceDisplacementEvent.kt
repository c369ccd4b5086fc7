/*
 * Displacement record whose fields all have defaults: sequence zero, nulls for the rest, and
 * reason opened_elsewhere.
 */
package radio.mobile.model

data class StationInstanceDisplacementEvent(
    val sequence: Long = 0L,
    val stationInstanceToken: String? = null,
    val stationSlug: String? = null,
    val stationName: String? = null,
    val reason: String = "opened_elsewhere"
)
