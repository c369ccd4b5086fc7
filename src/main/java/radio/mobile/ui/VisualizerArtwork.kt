/*
 * Pairs artwork as a data URI for the visualizer with an optional accent color.
 */
package radio.mobile.ui

import androidx.compose.ui.graphics.Color

internal data class VisualizerArtwork(
    val dataUri: String,
    val accentColor: Color?,
)
