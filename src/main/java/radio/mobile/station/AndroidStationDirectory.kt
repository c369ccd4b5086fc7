/*
 * Adapts AndroidStationClient to the StationDirectory contract and builds a new client from the
 * injected config on every call instead of keeping one. Stations fetched for a session are mapped
 * to UI state, and instance requests and releases pass the station id through as the slug.
 */
package radio.mobile.station

import javax.inject.Inject
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig
import radio.mobile.model.StationInstanceDecision
import radio.mobile.network.AndroidStationClient

class AndroidStationDirectory @Inject constructor(
    private val config: MobileConfig,
) : StationDirectory {
    override suspend fun loadStations(session: AuthSession): List<StationUiState> {
        val client = AndroidStationClient(config)
        // Summaries for which toStationUiState returns null are dropped from the result.
        return client.fetchStations(session).stations.mapNotNull { summary ->
            summary.toStationUiState(config, session.sessionCookie)
        }
    }

    /**
     * The current token and takeover flag are forwarded unchanged, and the client's decision is
     * returned as is.
     */
    override suspend fun requestStationInstance(
        session: AuthSession,
        station: StationUiState,
        currentToken: String?,
        takeover: Boolean,
    ): StationInstanceDecision =
        AndroidStationClient(config).requestStationInstance(
            session = session,
            stationSlug = station.id,
            currentToken = currentToken,
            takeover = takeover,
        )

    override suspend fun releaseStationInstance(
        session: AuthSession,
        stationId: String,
        token: String,
    ) {
        AndroidStationClient(config).releaseStationInstance(
            session = session,
            stationSlug = stationId,
            token = token,
        )
    }
}
