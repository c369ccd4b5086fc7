/*
 * Pairs a user-facing error message with the station it concerns, if known.
 */
package radio.mobile.station

data class StationEntryError(
    val station: StationUiState?,
    val message: String,
)
