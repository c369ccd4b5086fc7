/*
 * Checks that StationSelectionViewModel accepts a station only by a listed id. An unknown id is
 * refused and the index stays shown. A listed id with a changed title is accepted, stores the
 * listed entry rather than the renamed copy, and hides the index until returnToStations.
 */
package radio.mobile.station

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StationSelectionViewModelTest {
    @Test
    fun selectsOnlyListedStationsAndReturnsToTheList() {
        val viewModel = StationSelectionViewModel()
        val station = viewModel.state.value.stations.single()

        assertFalse(viewModel.selectStation(StationUiState(id = "unknown", title = station.title)))
        assertTrue(viewModel.state.value.showStationIndex)

        assertTrue(viewModel.selectStation(station.copy(title = "Renamed")))
        assertEquals(station, viewModel.state.value.selectedStation)
        assertFalse(viewModel.state.value.showStationIndex)

        viewModel.returnToStations()
        assertTrue(viewModel.state.value.showStationIndex)
    }
}
