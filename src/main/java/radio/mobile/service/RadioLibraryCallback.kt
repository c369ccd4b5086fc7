/*
 * Serves a media library whose only browsable level lies under the root, built from the current
 * snapshot and sign-in state. onConnect turns away controllers that the package check refuses and
 * grants the rest a fixed set of player commands. onGetChildren and onAddMediaItems delegate to
 * mediaChildren and resolvePlayableMediaItem. Those two read the snapshot and sign-in providers on
 * each call, so results follow their current values. Only the live station item gets a stream URI,
 * and only while signed in with a playable snapshot.
 */
package radio.mobile.service

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.auto.AndroidAutoMediaItems
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.MobileConfig

class RadioLibraryCallback(
    private val appPackageName: String,
    private val config: MobileConfig,
    private val snapshotProvider: () -> LeanBackSnapshot,
    private val signedInProvider: () -> Boolean,
) : MediaLibraryService.MediaLibrarySession.Callback {
    override fun onConnect(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
    ): MediaSession.ConnectionResult {
        // Controllers refused by the package check get neither session nor library access.
        if (!isTrustedMediaControllerPackage(controller.packageName, appPackageName)) {
            return MediaSession.ConnectionResult.reject()
        }
        // Default session and library commands are kept, but player commands are limited to these
        // four, so connected controllers cannot issue seek or skip commands.
        return MediaSession.ConnectionResult.accept(
            MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon().build(),
            Player.Commands.Builder()
                .add(Player.COMMAND_PLAY_PAUSE)
                .add(Player.COMMAND_STOP)
                .add(Player.COMMAND_SET_MEDIA_ITEM)
                .add(Player.COMMAND_PREPARE)
                .build(),
        )
    }

    /**
     * The root is a single item built from the browse tree root, and the caller's params are
     * echoed back.
     */
    override fun onGetLibraryRoot(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<MediaItem>> =
        Futures.immediateFuture(LibraryResult.ofItem(AndroidAutoMediaItems.mediaItem(AndroidAutoBrowseTree.root()), params))

    override fun onGetChildren(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // Only the root has children; any other parent id yields an empty list rather than an
        // error.
        if (parentId != AndroidAutoBrowseTree.ROOT_ID) {
            return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.of(), params))
        }
        return Futures.immediateFuture(
            LibraryResult.ofItemList(
                ImmutableList.copyOf(mediaChildren(parentId = parentId, page = page, pageSize = pageSize)),
                params,
            ),
        )
    }

    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
    ): ListenableFuture<MutableList<MediaItem>> {
        // mapNotNull drops items that resolve to null, so a request holding only unknown ids
        // returns an empty list.
        val resolved = mediaItems.mapNotNull { mediaItem ->
            resolvePlayableMediaItem(mediaItem)
        }
        return Futures.immediateFuture(resolved.toMutableList())
    }

    /**
     * Builds the root's children from the browse tree, then attaches a stream URI to the live
     * station entry when playback is allowed.
     */
    internal fun mediaChildren(
        parentId: String,
        page: Int,
        pageSize: Int,
    ): List<MediaItem> {
        if (parentId != AndroidAutoBrowseTree.ROOT_ID) {
            return emptyList()
        }
        // The snapshot is read once, so the node list and the stream token come from the same
        // state.
        val snapshot = snapshotProvider()
        val items = AndroidAutoBrowseTree.children(
            snapshot = snapshot,
            signedIn = signedInProvider(),
        ).map { node ->
            AndroidAutoMediaItems.mediaItem(node, config)
        }.map { mediaItem ->
            if (signedInProvider() &&
                snapshot.isPlayable &&
                mediaItem.mediaId == AndroidAutoBrowseTree.LIVE_STATION_ID
            ) {
                // The URI comes from the snapshot's stream token, letting a browser play the
                // station directly from the listing.
                mediaItem.buildUpon()
                    .setUri(Uri.parse(config.streamUrl(snapshot.streamToken)))
                    .build()
            } else {
                mediaItem
            }
        }
        // Paging is single-page: page 0 with pageSize 3 returns the first three items, a negative
        // pageSize returns none, and any other page is empty.
        return if (page == 0) items.take(pageSize.coerceAtLeast(0)) else emptyList()
    }

    internal fun resolvePlayableMediaItem(
        mediaItem: MediaItem,
    ): MediaItem? {
        // When signed out, every requested item, whatever its id, resolves to the sign-in-required
        // item.
        if (!signedInProvider()) {
            return AndroidAutoMediaItems.mediaItem(AndroidAutoBrowseTree.signInRequired(), config)
        }
        // Returning null removes the item from onAddMediaItems' result.
        if (mediaItem.mediaId != AndroidAutoBrowseTree.LIVE_STATION_ID) {
            return null
        }
        val snapshot = snapshotProvider()
        // A non-playable snapshot yields the station item built with playable = false and no
        // stream URI set here.
        if (!snapshot.isPlayable) {
            return AndroidAutoMediaItems.mediaItem(AndroidAutoBrowseTree.liveStation(snapshot, playable = false), config)
        }
        return AndroidAutoMediaItems.mediaItem(AndroidAutoBrowseTree.liveStation(snapshot, playable = true), config)
            .buildUpon()
            .setUri(Uri.parse(config.streamUrl(snapshot.streamToken)))
            .build()
    }
}
