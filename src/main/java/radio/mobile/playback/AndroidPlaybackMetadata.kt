/*
 * Immutable playback snapshot holding display text, optional artwork, the stream address and a
 * playing flag.
 */
package radio.mobile.playback

data class AndroidPlaybackMetadata(
    val title: String,
    val artist: String,
    val artworkUri: String?,
    val streamUri: String,
    val isPlaying: Boolean,
)
