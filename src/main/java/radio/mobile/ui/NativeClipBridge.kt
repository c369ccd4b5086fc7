/*
 * Plays short room clips on a single native ExoPlayer at the request of WebView JavaScript, and
 * lowers the main stream through duckStream while a clip is audible. Interface calls are reposted
 * to the main looper, so player and clip state change only there. Player listener callbacks drive
 * the ducking and a position ticker. They also raise events that clipEventJson serializes and
 * evaluateJavascript pushes back into the page. release tears down the player and lifts any active
 * duck.
 *
 * This file also holds the compose hook for stream ducking, and the helpers NativeClipBridge uses
 * to serialize clip events and to attach WebView cookies to native clip requests.
 */
package radio.mobile.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import org.json.JSONObject

/**
 * Native owner for room audio clips on Android, played on their own player while the stream is
 * ducked.
 */
class NativeClipBridge(
    private val context: Context,
    private val duckStream: (Float) -> Unit,
) {
    /**
     * Assigned by the host and read when emitting, hence volatile.
     */
    @Volatile
    var webView: WebView? = null

    private val main = Handler(Looper.getMainLooper())

    private var player: ExoPlayer? = null
    private var activeId: String? = null
    /**
     * Guards duck and restore so that duckStream is called once per transition rather than on
     * every listener callback.
     */
    private var ducked = false
    private var pendingGain = DEFAULT_DUCK_GAIN
    /**
     * Ensures loadedmetadata fires once per clip, even if the player returns to READY after
     * buffering.
     */
    private var sentDuration = false

    /**
     * Read by the data source factory whenever a request opens, possibly on a loader thread, to
     * attach cookies for the current clip.
     */
    @Volatile
    private var clipUrl = ""

    /**
     * Emits a time event every TICK_MS while playing, and stops rescheduling itself once the
     * player is gone or no longer playing.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val current = player ?: return
            if (!current.isPlaying) return
            emit("time")
            main.postDelayed(this, TICK_MS)
        }
    }

    @JavascriptInterface
    fun play(id: String?, url: String?, duckGain: Double) {
        // Rejects blank ids or URLs and anything not starting with http, which still admits https.
        if (id.isNullOrBlank() || url.isNullOrBlank() || !url.startsWith("http")) return
        // NaN or out-of-range gains fall back to the default, so 1.5 becomes 0.05.
        val gain = if (duckGain.isFinite() && duckGain in 0.0..1.0) duckGain.toFloat() else DEFAULT_DUCK_GAIN
        main.post { startClip(id, url, gain) }
    }

    @JavascriptInterface
    fun pause(id: String?) {
        main.post {
            // Commands naming a clip that is no longer active are ignored, so a stale control
            // cannot pause a newer clip.
            if (id != activeId) return@post
            player?.pause()
        }
    }

    @JavascriptInterface
    fun seek(id: String?, positionMs: Double) {
        main.post {
            if (id != activeId || !positionMs.isFinite()) return@post
            // Fractional milliseconds are truncated and negatives clamp to zero, so -20.7 seeks to
            // 0.
            player?.seekTo(positionMs.toLong().coerceAtLeast(0L))
        }
    }

    fun release() {
        main.post {
            main.removeCallbacks(ticker)
            player?.release()
            player = null
            activeId = null
            restore()
        }
    }

    private fun startClip(id: String, url: String, gain: Float) {
        val current = player ?: buildPlayer().also { player = it }
        // The previous clip gets a pause event under its own id before activeId switches, because
        // emit defaults to the current id.
        if (activeId != null && activeId != id) emit("pause", activeId)
        activeId = id
        clipUrl = url
        sentDuration = false
        pendingGain = gain

        val mediaItemUrl = current.currentMediaItem?.localConfiguration?.uri?.toString()
        // Replaying the same URL reuses the loaded media: an ended clip rewinds to 0 first,
        // otherwise playback resumes where it paused.
        if (mediaItemUrl == url) {
            if (current.playbackState == Player.STATE_ENDED) {
                current.seekTo(0)
            }
            current.play()
            return
        }

        current.setMediaItem(MediaItem.fromUri(url))
        current.prepare()
        current.play()
    }

    private fun buildPlayer(): ExoPlayer {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        // The lambda runs for each new data source, so cookie headers come from the current
        // clipUrl per request rather than being fixed at build time.
        val mediaSourceFactory = DefaultMediaSourceFactory(context).setDataSourceFactory {
            dataSourceFactory.setDefaultRequestProperties(clipCookieHeaders(clipUrl))
            dataSourceFactory.createDataSource()
        }
        // Passing false for audio-focus handling means the player leaves focus alone, so the
        // ducked stream keeps playing underneath.
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                    .build(),
                false,
            )
            .build()

        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    duck()
                    emit("playing")
                    main.removeCallbacks(ticker)
                    main.post(ticker)
                } else if (player.playWhenReady && player.playbackState == Player.STATE_BUFFERING) {
                    emit("waiting")
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Losing playWhenReady before the end lifts the duck and reports pause; the ended
                // case is left to onPlaybackStateChanged.
                if (!playWhenReady && player.playbackState != Player.STATE_ENDED) {
                    main.removeCallbacks(ticker)
                    restore()
                    emit("pause")
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY && !sentDuration) {
                    sentDuration = true
                    emit("loadedmetadata")
                }
                if (playbackState == Player.STATE_ENDED) {
                    main.removeCallbacks(ticker)
                    restore()
                    emit("ended")
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                main.removeCallbacks(ticker)
                restore()
                emit("error")
            }
        })

        return player
    }

    private fun duck() {
        if (ducked) return
        ducked = true
        duckStream(pendingGain)
    }

    private fun restore() {
        if (!ducked) return
        ducked = false
        duckStream(1f)
    }

    /**
     * Events without a target id are dropped; duration is sent only when known and positive,
     * otherwise as JSON null.
     */
    private fun emit(type: String, id: String? = activeId) {
        val targetId = id ?: return
        val current = player
        val payload = clipEventJson(
            id = targetId,
            type = type,
            positionMs = current?.currentPosition,
            durationMs = current?.duration
                ?.takeIf { it != C.TIME_UNSET && it > 0 },
        )
        // The script first checks that the page handler exists, so events sent before the page
        // registers it do nothing.
        webView?.evaluateJavascript(
            "window.OneShotNativeClipEvents && window.OneShotNativeClipEvents.onEvent($payload);",
            null,
        )
    }

    private companion object {
        private const val DEFAULT_DUCK_GAIN = 0.05f
        private const val TICK_MS = 250L
    }
}

/**
 * Ducks the stream volume while a room clip is active; defaults to a no-op.
 */
val LocalStreamDuck = staticCompositionLocalOf<(Float) -> Unit> { {} }

/** Builds the JS payload for a native clip event. */
internal fun clipEventJson(id: String, type: String, positionMs: Long?, durationMs: Long?): String = JSONObject()
    .put("id", id)
    .put("type", type)
    .put("positionMs", positionMs ?: 0L)
    .put("durationMs", durationMs ?: JSONObject.NULL)
    .toString()

/** Reads cookies for the URL from CookieManager as a Cookie header; empty when there are none. */
internal fun clipCookieHeaders(url: String): Map<String, String> {
    // A blank URL, a CookieManager failure, and missing or blank cookies all yield an empty header
    // map.
    val target = url.takeIf { it.isNotBlank() } ?: return emptyMap()
    val cookie = runCatching { CookieManager.getInstance().getCookie(target) }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: return emptyMap()
    return mapOf("Cookie" to cookie)
}
