/*
 * Builds the Media3 item for the live station from playback metadata, setting the title, artist,
 * station name and radio-station type, and attaches artwork as bytes or as a URI.
 */
package radio.mobile.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import radio.mobile.auto.AndroidAutoBrowseTree

object NativeMediaMetadataFactory {
    fun mediaItem(
        playback: AndroidPlaybackMetadata,
        artworkData: ByteArray? = null,
    ): MediaItem {
        val metadataBuilder = MediaMetadata.Builder()
            .setTitle(playback.title)
            .setArtist(playback.artist)
            .setDisplayTitle(playback.title)
            .setSubtitle(playback.artist)
            .setStation("OneShot Radio")
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)

        // Downloaded bytes win over the URI; with neither, no artwork is set.
        if (artworkData != null) {
            metadataBuilder.setArtworkData(artworkData, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
        } else if (!playback.artworkUri.isNullOrBlank()) {
            metadataBuilder.setArtworkUri(Uri.parse(playback.artworkUri))
        }

        val metadata = metadataBuilder.build()

        // The media id is always the browse tree's live station id, so every item built here
        // shares one id.
        return MediaItem.Builder()
            .setMediaId(AndroidAutoBrowseTree.LIVE_STATION_ID)
            .setUri(Uri.parse(playback.streamUri))
            .setMediaMetadata(metadata)
            .build()
    }
}
