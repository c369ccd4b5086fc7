/*
 * Turns a leanback snapshot and the config into playback metadata, filling fallback text whenever
 * no item is current or its fields are blank.
 */
package radio.mobile.playback

import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.MobileConfig
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.StationItem

object AndroidPlaybackStateMapper {
    fun map(snapshot: LeanBackSnapshot, config: MobileConfig): AndroidPlaybackMetadata {
        val item = snapshot.current
        // With no current item, the title is OneShot Radio, the artist is Live radio and artwork
        // is null, but the stream URL is still built from the snapshot token.
        return AndroidPlaybackMetadata(
            title = item?.displayTitle() ?: "OneShot Radio",
            artist = item?.artist?.takeIf(String::isNotBlank) ?: "Live radio",
            artworkUri = item?.let { StationArtworkResolver.uri(it, config) },
            streamUri = config.streamUrl(snapshot.streamToken),
            isPlaying = snapshot.playback == PlaybackIntent.Playing,
        )
    }

    private fun StationItem.displayTitle(): String =
        title.ifBlank { "OneShot Radio" }
}
