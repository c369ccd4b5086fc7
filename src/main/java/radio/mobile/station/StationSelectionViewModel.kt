/*
 * Keeps the station-selection screen state, seeded from StationCatalog.stations. selectStation
 * records an id only for stations in that list. returnToStations and clearForSignedOut both clear
 * the id, which sends the UI back to the index while keeping the list.
 */
package radio.mobile.station

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class StationSelectionViewModel @Inject constructor() : ViewModel() {
    private val mutableState = MutableStateFlow(
        StationSelectionUiState(stations = StationCatalog.stations)
    )
    val state: StateFlow<StationSelectionUiState> = mutableState.asStateFlow()

    /**
     * Membership is checked by id only, so a station with a known id but different fields still
     * selects. An unknown id returns false and leaves state unchanged.
     */
    fun selectStation(station: StationUiState): Boolean {
        val isAvailable = state.value.stations.any { current -> current.id == station.id }
        if (!isAvailable) return false

        // Only the id is stored, and selectedStation later resolves it against the current list.
        mutableState.update { current ->
            current.copy(selectedStationId = station.id)
        }
        return true
    }

    fun returnToStations() {
        mutableState.update { current ->
            current.copy(selectedStationId = null)
        }
    }

    fun clearForSignedOut() {
        mutableState.update { current ->
            current.copy(selectedStationId = null)
        }
    }
}
