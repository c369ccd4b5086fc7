/*
 * Holds a fixed one-station list that serves both as the catalog and as the source of default
 * titles and subtitles for server data.
 */
package radio.mobile.station

object StationCatalog {
    const val BACKROOMS_ID = "current"

    private const val FALLBACK_ICON_URI = "file:///android_asset/employee_channel_black.png"
    private const val FALLBACK_SUBTITLE = "Live lean-back radio"

    val fallbackStations = listOf(
        StationUiState(
            id = BACKROOMS_ID,
            title = "OneShot Backroom",
            artwork = StationArtwork.Image(FALLBACK_ICON_URI),
            subtitle = FALLBACK_SUBTITLE,
        ),
    )

    /**
     * This is the same list object as fallbackStations, so find and fallbackFor return the same
     * entries.
     */
    val stations: List<StationUiState> = fallbackStations

    fun find(id: String): StationUiState? = stations.find { it.id == id }
    fun fallbackFor(id: String): StationUiState? = fallbackStations.find { it.id == id }
    fun fallbackSubtitle(): String = FALLBACK_SUBTITLE
}
