/*
 * Turns a LeanBackSnapshot plus MobileConfig into the LeanBackUiState that the lean-back screen
 * renders. map takes the current item's title, artist and artwork from AndroidPlaybackStateMapper
 * and picks a single status line. It then builds artwork paths for the next item and each DJ slot
 * and passes them through config.resolve. Every resolved image URI goes through
 * artworkRequestCookie, so the session cookie is attached only when signed in and the URI sits
 * under the base URL. The mapper keeps no state, so each call depends only on its arguments.
 */
package radio.mobile.ui

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import radio.mobile.model.ConnectionState
import radio.mobile.model.DjScheduleSlot
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.MobileConfig
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.StationItem
import radio.mobile.model.StationItemType
import radio.mobile.playback.AndroidPlaybackStateMapper

object LeanBackViewModelMapper {
    private const val LOCAL_VISUALIZER_URL = "file:///android_asset/mobile-visualizer/index.html"

    /**
     * signedIn defaults to true for every connection state except SignedOut. A caller may pass its
     * own value, which then also controls both buttons and every image cookie.
     */
    fun map(
        snapshot: LeanBackSnapshot,
        config: MobileConfig,
        signedIn: Boolean = snapshot.connection != ConnectionState.SignedOut,
        sessionCookie: String? = null,
    ): LeanBackUiState {
        val displayModel = AndroidPlaybackStateMapper.map(snapshot, config)
        val isPlaying = snapshot.playback == PlaybackIntent.Playing
        // The first matching branch wins. A signed-out user sees the sign-in prompt even during an
        // error, and while playing no missing-artwork notice appears. The connection label is only
        // the last fallback.
        val status = when {
            !signedIn -> "Sign in to listen"
            snapshot.connection == ConnectionState.Error -> snapshot.error ?: "Connection error"
            isPlaying -> "Listening"
            snapshot.current == null -> "Waiting for station updates"
            displayModel.artworkUri == null -> "Artwork unavailable"
            else -> snapshot.connection.label()
        }
        val nextArtworkUri = snapshot.next
            ?.let(::artworkPath)
            ?.let(config::resolve)

        return LeanBackUiState(
            title = displayModel.title,
            subtitle = displayModel.artist,
            nextTitle = snapshot.next?.title?.ifBlank { "OneShot Radio" } ?: "Waiting for station updates",
            nextSubtitle = snapshot.next?.artist?.ifBlank { "Live radio" } ?: "Next",
            artworkUri = displayModel.artworkUri,
            artworkRequestCookie = artworkRequestCookie(displayModel.artworkUri, config, signedIn, sessionCookie),
            nextArtworkUri = nextArtworkUri,
            nextArtworkRequestCookie = artworkRequestCookie(nextArtworkUri, config, signedIn, sessionCookie),
            djSchedule = MobileDjSchedule(
                current = snapshot.djSchedule.current?.toMobileSlot(config, signedIn, sessionCookie),
                upcoming = snapshot.djSchedule.upcoming
                    .take(5)
                    .map { it.toMobileSlot(config, signedIn, sessionCookie) },
            ),
            visualizerUrl = LOCAL_VISUALIZER_URL,
            bpm = snapshot.current?.bpm,
            structureAnalysisJson = snapshot.current?.structureAnalysisJson,
            durationSeconds = snapshot.timing.durationSeconds ?: snapshot.current?.durationSeconds?.toDouble(),
            elapsedSeconds = snapshot.timing.elapsedSeconds,
            remainingSeconds = snapshot.timing.remainingSeconds,
            timingSyncTimestampMillis = snapshot.timing.syncTimestampMillis,
            connectionLabel = snapshot.connection.label(),
            statusLabel = status,
            streamHealth = snapshot.streamHealth,
            signedIn = signedIn,
            connected = snapshot.connection == ConnectionState.Connected,
            listening = isPlaying,
            listenEnabled = signedIn && !isPlaying,
            stopEnabled = signedIn && isPlaying,
            authButtonLabel = if (signedIn) "Log out" else "Log in",
        )
    }

    // The session cookie is only handed out for images served by the configured base URL.
    private fun artworkRequestCookie(
        artworkUri: String?,
        config: MobileConfig,
        signedIn: Boolean,
        sessionCookie: String?,
    ): String? {
        if (!signedIn || sessionCookie.isNullOrBlank() || artworkUri == null) return null
        return if (artworkUri.startsWith(config.baseUrl.trimEnd('/') + "/")) sessionCookie else null
    }

    private fun DjScheduleSlot.toMobileSlot(config: MobileConfig, signedIn: Boolean, sessionCookie: String?): MobileDjSlot {
        val imageUri = imagePath()?.let(config::resolve)
        return MobileDjSlot(
            djName = djName.ifBlank { "Unknown DJ" },
            showName = showName,
            imageUri = imageUri,
            imageRequestCookie = artworkRequestCookie(imageUri, config, signedIn, sessionCookie),
            startTime = startTime,
            endTime = endTime,
        )
    }

    /**
     * A non-blank imageUrl wins. Otherwise a non-blank djId becomes an encoded /api/dj-image path,
     * and with neither the slot gets no image or cookie.
     */
    private fun DjScheduleSlot.imagePath(): String? =
        imageUrl?.takeIf { it.isNotBlank() }
            ?: djId?.takeIf { it.isNotBlank() }?.let { "/api/dj-image/${urlEncode(it)}" }

    private fun artworkPath(item: StationItem): String? =
        item.imageUrl?.takeIf { it.isNotBlank() } ?: item.trackImagePath()

    private fun StationItem.trackImagePath(): String? {
        // Only songs with an artist get a path. Artist A B and album X give
        // /api/track-image?artist=A+B&album=X, and a blank album is left out.
        if (type != StationItemType.Song || artist.isBlank()) return null
        val query = buildList {
            add("artist=${urlEncode(artist)}")
            album?.takeIf { it.isNotBlank() }?.let { add("album=${urlEncode(it)}") }
        }.joinToString("&")
        return "/api/track-image?$query"
    }

    private fun urlEncode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.toString())

    /**
     * The when must cover every ConnectionState, so a new state needs a label here.
     */
    private fun ConnectionState.label(): String =
        when (this) {
            ConnectionState.Disconnected -> "Disconnected"
            ConnectionState.Connecting -> "Connecting"
            ConnectionState.Connected -> "Connected"
            ConnectionState.Reconnecting -> "Reconnecting"
            ConnectionState.SignedOut -> "Signed out"
            ConnectionState.Error -> "Connection error"
        }
}
