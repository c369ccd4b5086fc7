/*
 * Server message saying a station instance was displaced; every field is nullable, so readers must
 * handle absent values.
 */
package radio.mobile.protocol

data class StationInstanceDisplacedMessage(
    val stationInstanceToken: String?,
    val stationSlug: String?,
    val stationName: String?,
    val reason: String?,
) : RadioServerMessage {
    override val type: String = "station_instance_displaced"
}
