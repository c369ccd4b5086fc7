/*
 * Three ways to show a station: nothing, an image URI with an optional request cookie, or an
 * emoji.
 */
package radio.mobile.station

sealed interface StationArtwork {
    object None : StationArtwork
    data class Image(
        val uri: String,
        val imageRequestCookie: String? = null,
    ) : StationArtwork
    data class Emoji(val value: String) : StationArtwork
}
