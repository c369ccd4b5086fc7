/*
 * Holds the title, artist and optional artwork URI shown for playback.
 */
package radio.mobile.playback

data class DisplayMetadata(
    val title: String,
    val artist: String,
    val artworkUri: String?,
)
