/*
 * Loads stations for a session and claims or releases a per-station instance token; by default
 * every claim is granted and release does nothing.
 *
 * Turns server station summaries into UI state: blank slugs are dropped, missing names and
 * descriptions fall back to the catalog, and image paths are resolved through the config. A
 * session cookie only goes with images whose resolved URI lies under the configured base URL. Live
 * data is nested: tracks and DJs without a name are dropped, and the whole live block becomes null
 * when nothing is left to show.
 */
package radio.mobile.station

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import radio.mobile.auth.AuthSession
import radio.mobile.model.DjSummary
import radio.mobile.model.MobileConfig
import radio.mobile.model.StationInstanceDecision
import radio.mobile.model.StationLiveSummary
import radio.mobile.model.StationSummary
import radio.mobile.model.TrackSummary

interface StationDirectory {
    suspend fun loadStations(session: AuthSession): List<StationUiState>

    suspend fun requestStationInstance(
        session: AuthSession,
        station: StationUiState,
        currentToken: String?,
        takeover: Boolean,
    ): StationInstanceDecision = StationInstanceDecision.Granted(stationInstanceToken = currentToken ?: "local-${station.id}")

    suspend fun releaseStationInstance(
        session: AuthSession,
        stationId: String,
        token: String,
    ) = Unit
}

internal fun StationSummary.toStationUiState(config: MobileConfig, sessionCookie: String? = null): StationUiState? {
    val cleanSlug = slug.trim()
    // A slug of only spaces yields null so callers can skip the entry; the trimmed slug is both
    // the id and the catalog lookup key.
    if (cleanSlug.isBlank()) return null
    val fallback = StationCatalog.fallbackFor(cleanSlug)
    // Title order is server name, then catalog title, then the slug itself, e.g. an unnamed
    // "current" gets the catalog title.
    val resolvedTitle = name.ifBlank { fallback?.title ?: cleanSlug }
    val resolvedArtwork = iconConfig.artwork(config, sessionCookie)
    val audioUrl = audioChannel?.streamUrl?.takeIf { it.isNotBlank() }
    // Subtitle falls back from description to catalog subtitle to the shared default, and the
    // palette is "default" unless the season decorations give a string.
    return StationUiState(
        id = cleanSlug,
        title = resolvedTitle,
        artwork = resolvedArtwork,
        subtitle = description?.takeIf { it.isNotBlank() }
            ?: fallback?.subtitle
            ?: StationCatalog.fallbackSubtitle(),
        audioChannelStream = audioUrl,
        live = live?.toStationLiveUi(config, sessionCookie),
        seasonPalette = seasonState?.season?.decorations?.stringValue("palette") ?: "default",
    )
}

private fun StationLiveSummary.toStationLiveUi(config: MobileConfig, sessionCookie: String?): StationLiveUi? {
    // Listener counts of zero or less become null, and the whole block is discarded when
    // hasAnything is false, so callers get null rather than an empty block.
    return StationLiveUi(
        nowPlaying = currentTrack?.toTrackUi(config, sessionCookie),
        upNext = nextTrack?.toTrackUi(config, sessionCookie),
        currentDj = currentDj?.toDjUi(config, sessionCookie),
        nextDj = nextDj?.toDjUi(config, sessionCookie),
        listenerCount = listenerCount?.takeIf { it > 0 },
    ).takeIf { it.hasAnything }
}

private fun TrackSummary.toTrackUi(config: MobileConfig, sessionCookie: String?): TrackUi? {
    // A track without a usable title is dropped entirely, even if it has an artist or image.
    val resolvedTitle = title?.takeIf { it.isNotBlank() } ?: return null
    val resolvedImage = imageUrl?.takeIf { it.isNotBlank() }?.let(config::resolve)
    return TrackUi(
        title = resolvedTitle,
        artist = artist?.takeIf { it.isNotBlank() },
        imageUri = resolvedImage,
        imageRequestCookie = resolvedImage.imageRequestCookie(config, sessionCookie),
    )
}

private fun DjSummary.toDjUi(config: MobileConfig, sessionCookie: String?): DjUi? {
    val resolvedName = djName?.takeIf { it.isNotBlank() } ?: return null
    // An explicit image URL wins; otherwise a path built from the DJ id is used, so a DJ with only
    // an id still gets an image.
    val resolvedImage = djImagePath()?.let(config::resolve)
    return DjUi(
        name = resolvedName,
        imageUri = resolvedImage,
        imageRequestCookie = resolvedImage.imageRequestCookie(config, sessionCookie),
        startTime = startTime?.takeIf { it.isNotBlank() },
        endTime = endTime?.takeIf { it.isNotBlank() },
    )
}

private fun DjSummary.djImagePath(): String? =
    imageUrl?.takeIf { it.isNotBlank() }
        ?: djId?.takeIf { it.isNotBlank() }?.let { "/api/dj-image/${it.urlEncode()}" }

/**
 * Form encoding turns spaces into plus signs and escapes slashes, keeping the id to one path
 * segment.
 */
private fun String.urlEncode(): String = URLEncoder.encode(this, StandardCharsets.UTF_8.toString())

// The session cookie is only attached to images served from the configured base URL.
private fun String?.imageRequestCookie(config: MobileConfig, sessionCookie: String?): String? {
    val imagePath = this ?: return null
    if (sessionCookie.isNullOrBlank()) return null
    val baseUrl = config.baseUrl.trimEnd('/')
    // The trailing slash is trimmed and then added back, so a host whose name merely starts with
    // the same text as the base URL does not match.
    return sessionCookie.takeIf { imagePath.startsWith("$baseUrl/") }
}

private fun JsonObject.artwork(config: MobileConfig, sessionCookie: String?): StationArtwork {
    // Keys are tried in this order and the first string present wins even when blank, in which
    // case the emoji is used instead.
    val rawImage = stringValue("image_url")
        ?: stringValue("imageUrl")
        ?: stringValue("url")
        ?: stringValue("uri")
    if (!rawImage.isNullOrBlank()) {
        val resolved = config.resolve(rawImage)
        return StationArtwork.Image(resolved, resolved.imageRequestCookie(config, sessionCookie))
    }

    val emoji = stringValue("emoji")?.takeIf { it.isNotBlank() }
    if (emoji != null) return StationArtwork.Emoji(emoji)

    return StationArtwork.None
}

/**
 * Missing keys, nested objects, arrays and JSON null give null; numbers and booleans come back as
 * their text.
 */
private fun JsonObject.stringValue(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull
