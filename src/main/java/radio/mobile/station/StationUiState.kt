/*
 * Describes one station for display. iconUri defaults to the artwork's image uri, and to an empty
 * string when the artwork is not an Image.
 */
package radio.mobile.station

data class StationUiState(
    val id: String,
    val title: String,
    val artwork: StationArtwork = StationArtwork.None,
    val iconUri: String = (artwork as? StationArtwork.Image)?.uri.orEmpty(),
    val subtitle: String? = null,
    val audioChannelStream: String? = null,
    val live: StationLiveUi? = null,
    val seasonPalette: String = "default",
)
