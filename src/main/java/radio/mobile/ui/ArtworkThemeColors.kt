/*
 * Two optional colour ints taken from artwork; either may be missing.
 */
package radio.mobile.ui

data class ArtworkThemeColors(
    val dominant: Int?,
    val second: Int?,
)
