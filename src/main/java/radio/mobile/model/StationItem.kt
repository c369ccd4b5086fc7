/*
 * Holds one station entry, tagged with a StationItemType that tells its kind.
 */
package radio.mobile.model

/**
 * Only itemId, type and title lack defaults.
 */
data class StationItem(
    val itemId: String,
    val type: StationItemType,
    val title: String,
    val artist: String = "",
    val album: String? = null,
    val imageUrl: String? = null,
    val durationSeconds: Int? = null,
    val bpm: Int? = null,
    val structureAnalysisJson: String? = null
)
