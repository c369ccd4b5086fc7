/*
 * Holds the station list and the chosen id. No chosen id means the station index is shown.
 */
package radio.mobile.station

data class StationSelectionUiState(
    val stations: List<StationUiState>,
    val selectedStationId: String? = null
) {
    /**
     * Null also when the id matches no listed station.
     */
    val selectedStation: StationUiState?
        get() = stations.firstOrNull { it.id == selectedStationId }

    val showStationIndex: Boolean
        get() = selectedStationId == null
}
