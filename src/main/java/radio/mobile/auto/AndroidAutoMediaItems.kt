/*
 * Converts an AutoMediaNode into a Media3 MediaItem whose media ID is the node ID and whose
 * metadata carries the title, artist, browse and play flags, and artwork.
 */
package radio.mobile.auto

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import radio.mobile.model.MobileConfig

object AndroidAutoMediaItems {
    fun mediaItem(
        node: AutoMediaNode,
        config: MobileConfig? = null,
    ): MediaItem {
        val metadata =
            MediaMetadata
                .Builder()
                .setTitle(node.title)
                .setArtist(node.subtitle)
                .setIsBrowsable(node.browsable)
                .setIsPlayable(node.playable)
                .apply {
                    // Blank artwork is skipped. Otherwise, the config resolves the path when it is
                    // given; with no config, or a null result, the raw string is parsed as-is.
                    node.artworkUri?.takeIf { it.isNotBlank() }?.let { artworkUri ->
                        setArtworkUri(
                            Uri.parse(config?.resolve(artworkUri) ?: artworkUri),
                        )
                    }
                }.build()

        return MediaItem
            .Builder()
            .setMediaId(node.id)
            .setMediaMetadata(metadata)
            .build()
    }
}
