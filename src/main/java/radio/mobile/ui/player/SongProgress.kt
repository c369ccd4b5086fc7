/*
 * Immutable value pairing a Float fraction with ready-made remaining-time text.
 */
package radio.mobile.ui.player

internal data class SongProgress(
    val fraction: Float,
    val remainingText: String,
)
