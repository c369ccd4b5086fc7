/*
 * Loads stations for a session and claims or releases a per-station instance token; by default
 * every claim is granted and release does nothing.
 */
package radio.mobile.station

import radio.mobile.auth.AuthSession
import radio.mobile.model.StationInstanceDecision

interface StationDirectory {
    suspend fun loadStations(session: AuthSession): List<StationUiState>

    suspend fun requestStationInstance(
        session: AuthSession,
        station: StationUiState,
        currentToken: String?,
        takeover: Boolean,
    ): StationInstanceDecision = StationInstanceDecision.Granted(stationInstanceToken = currentToken ?: "local-${station.id}")

    suspend fun releaseStationInstance(
        session: AuthSession,
        stationId: String,
        token: String,
    ) = Unit
}
