package radio.mobile.station

interface LastStationStore {
    fun readLastStationId(): String?

    fun writeLastStationId(stationId: String)
}
