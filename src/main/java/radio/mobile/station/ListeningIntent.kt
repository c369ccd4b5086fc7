/*
 * Holds a station id with play-requested and paused flags. paused defaults to false.
 */
package radio.mobile.station

data class ListeningIntent(
    val stationId: String,
    val playRequested: Boolean,
    val paused: Boolean = false,
)
