/*
 * Picks artwork for a station item: its own non-blank image URL, or else a track-image API path
 * built from song metadata. uri passes that path through config.resolve and stays null when there
 * is no path.
 */
package radio.mobile.playback

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import radio.mobile.model.MobileConfig
import radio.mobile.model.StationItem
import radio.mobile.model.StationItemType

object StationArtworkResolver {
    fun path(item: StationItem): String? =
        item.imageUrl?.takeIf { it.isNotBlank() }
            ?: trackImagePath(item)

    fun uri(
        item: StationItem,
        config: MobileConfig,
    ): String? = path(item)?.let(config::resolve)

    /**
     * Only songs with a non-blank artist get a path. For example, artist "A B" with album "X"
     * gives /api/track-image?artist=A+B&album=X, and a null or blank album is left out.
     */
    private fun trackImagePath(item: StationItem): String? =
        if (item.type != StationItemType.Song || item.artist.isBlank()) {
            null
        } else {
            val query =
                buildList {
                    add("artist=${item.artist.urlEncode()}")
                    item.album
                        ?.takeIf { it.isNotBlank() }
                        ?.let { add("album=${it.urlEncode()}") }
                }
            "/api/track-image?${query.joinToString("&")}"
        }

    private fun String.urlEncode(): String =
        URLEncoder.encode(this, StandardCharsets.UTF_8.toString())
}
