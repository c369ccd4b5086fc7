/*
 * Holds one accent color plus four derived background and surface shades.
 */
package radio.mobile.ui

import androidx.compose.ui.graphics.Color

data class ArtworkThemePalette(
    val accent: Color,
    val backgroundTop: Color,
    val backgroundMid: Color,
    val backgroundBottom: Color,
    val surfaceVariant: Color,
)
