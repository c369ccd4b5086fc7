/*
 * Records a requested station together with the active station's slug and name, when known.
 */
package radio.mobile.station

data class StationInstanceConflict(
    val requestedStation: StationUiState,
    val activeStationSlug: String?,
    val activeStationName: String?,
)
