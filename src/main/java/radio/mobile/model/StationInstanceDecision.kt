/*
 * Sealed result: Granted carries a token, while Conflict and Displaced carry a nullable station
 * slug and name.
 */
package radio.mobile.model

sealed interface StationInstanceDecision {
    data class Granted(val stationInstanceToken: String) : StationInstanceDecision
    data class Conflict(val stationSlug: String?, val stationName: String?) : StationInstanceDecision
    data class Displaced(val stationSlug: String?, val stationName: String?) : StationInstanceDecision
}
