/*
 * Hosts the lean-back stage, a WebView page that renders playback and is kept in sync by JSON
 * state pushed from native code, with a native progress line and a one-time cover animation drawn
 * over it. LeanBackStagePage captures the WebView through onWebViewReady, then three effects push
 * into it: a full payload when the payload string changes or the page reports ready, a 1 Hz
 * refresh while listening and visible, and stream titles from PlaybackSignalBus. The page calls
 * back through a bridge object for readiness, pause and reaction presses. stagePayload turns UI
 * state and palette into the JSON the page reads.
 */
package radio.mobile.ui

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.webkit.WebView

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage
import coil3.request.ImageRequest

import kotlinx.coroutines.delay

import org.json.JSONObject

import radio.mobile.chat.ChatWebViewState
import radio.mobile.model.StreamHealthStatus
import radio.mobile.service.PlaybackSignalBus
import radio.mobile.ui.components.authenticatedCookie
import radio.mobile.ui.player.SongProgressLine
import radio.mobile.web.AndroidWebViewSession
import radio.mobile.web.WebViewCookieStore

/** One-time cover "bloom" length in milliseconds. */
private const val BLOOM_MS = 600

/** Known song reaction codes. */
val REACTION_CODES: Set<String> =
    setOf("fire", "heart", "dancer", "mind_blown", "funny", "feels", "throwback", "chill", "meh", "wastebasket")

@Composable
fun LeanBackStagePage(
    state: LeanBackUiState,
    chatState: ChatWebViewState,
    palette: ArtworkThemePalette,
    onOpenExternalUrl: (String) -> Unit,
    onPauseClick: () -> Unit,
    onSongReactionClick: (String, String) -> Unit,
    modifier: Modifier = Modifier,
    cookieStore: WebViewCookieStore? = null,
) {
    val context = LocalContext.current

    // Hoisted reference to the stage WebView so playback state can be pushed into it.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Bumped each time the stage page reports ready; makes the push LaunchedEffect
    // re-deliver state into a freshly loaded page.
    var pageReadyTick by remember { mutableStateOf(0) }

    // The payload is rebuilt on every recomposition and used as an effect key, so a push happens
    // only when the string differs. Because positionMs is extrapolated from the current clock, a
    // recomposition while listening with a sync timestamp usually yields a new string.
    val latestPayload by rememberUpdatedState(stagePayload(state, palette, context))
    val latestState by rememberUpdatedState(state)
    val latestPalette by rememberUpdatedState(palette)

    // JS -> native bridge: the stage page reports readiness, pause and reaction presses.
    val bridge = remember { StageBridge() }
    val latestOnReact by rememberUpdatedState(onSongReactionClick)
    val latestOnPause by rememberUpdatedState(onPauseClick)
    val haptics = LocalHapticFeedback.current
    // These handlers are set again on every recomposition against the single remembered bridge.
    // They read the rememberUpdatedState values so a press from the page always reaches the newest
    // callbacks and state.
    bridge.onReady = { pageReadyTick++ }
    bridge.onPause = {
        haptics.performHapticFeedback(HapticFeedbackType.Confirm)
        latestOnPause()
    }
    bridge.onReact = react@{ code ->
        // Without a current item there is nothing to react to.
        val item = latestState.currentItemId ?: return@react
        haptics.performHapticFeedback(HapticFeedbackType.Confirm)
        // The first-time flag is set on the press itself, before any confirmed reaction arrives.
        ReactionTeaching.markReacted(context)
        latestOnReact(item, code)
    }
    // Surfacing a confirmed reaction retires the first-time affordance.
    LaunchedEffect(state.userReaction) {
        // Keyed on the reaction value, so this runs again only when the confirmed reaction
        // changes, and a null reaction does nothing.
        if (state.userReaction != null) ReactionTeaching.markReacted(context)
    }

    // Push when the page is bridged, each time it reports ready, and on every payload change.
    LaunchedEffect(webView, latestPayload, pageReadyTick) {
        val view = webView ?: return@LaunchedEffect
        // The result callback is null, so nothing the page returns is read. The expression built
        // by stageCall short-circuits, which makes it a no-op until the page defines
        // OneShotNativePlayback.
        view.evaluateJavascript(stageCall("update", latestPayload), null)
    }

    // The timeline and ICY pushes only run while the app is visible.
    val armed = rememberAppVisible()

    // 1 Hz timeline push so the elapsed counter advances while listening and visible.
    LaunchedEffect(webView, state.listening, armed) {
        val view = webView ?: return@LaunchedEffect
        if (!(latestState.listening && armed)) return@LaunchedEffect
        // The first wait comes before the first push, because the payload effect above has already
        // delivered current state.
        delay(1_000L)
        while (true) {
            view.evaluateJavascript(stageCall("update", stagePayload(latestState, latestPalette, context)), null)
            // listening is read from the updated state on each pass, while armed is the value
            // captured at launch. Since both are effect keys, a change to either also cancels this
            // loop and starts a new one.
            if (!latestState.listening || !armed) break
            delay(1_000L)
        }
    }

    // Native ICY push (stream title) into the stage page while visible.
    LaunchedEffect(webView, pageReadyTick, armed) {
        val view = webView ?: return@LaunchedEffect
        if (!armed) return@LaunchedEffect
        // The collection is tied to pageReadyTick, so a reload relaunches it. JSONObject.quote
        // turns the title into an escaped JavaScript string literal.
        PlaybackSignalBus.icy.collect { signal ->
            val jsonTitle = JSONObject.quote(signal.title)
            view.evaluateJavascript(
                "window.OneShotNativePlayback && " +
                    "window.OneShotNativePlayback.icy($jsonTitle, ${signal.observedAtMs});",
                null,
            )
        }
    }

    // Children draw in order, so the progress line sits above the WebView and the cover bloom
    // above both.
    Box(modifier.testTag("lean_back_stage_page"), contentAlignment = Alignment.TopStart) {
        ChatWebView(
            chatState = chatState,
            onOpenExternalUrl = onOpenExternalUrl,
            modifier = Modifier.fillMaxSize(),
            palette = palette,
            cookieStore = cookieStore,
            surfaceUrl = AndroidWebViewSession.leanBackUrl(chatState.baseUrl, chatState.stationId),
            keepAttachedWhileCompositionLost = true,
            testTag = "lean_back_stage_webview",
            onWebViewReady = { webView = it },
            configureWebView = { view ->
                view.addJavascriptInterface(bridge, "OneShotNativeStage")
            },
        )
        if (state.listening) {
            SongProgressLine(
                state = state,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
        // Sits last so it covers the stage until it fades out.
        CoverBloom(state, chatState.stationId)
    }
}

/**
 * One-time cover "bloom": scales and fades the station's cover over [BLOOM_MS].
 * The played flag is saved per [stationId], so the bloom runs once per station.
 * Skipped entirely when animations are disabled.
 */
@Composable
private fun CoverBloom(
    state: LeanBackUiState,
    stationId: String,
) {
    // Returns false when the system animator duration scale is zero.
    if (!ValueAnimator.areAnimatorsEnabled()) return
    // Saved across configuration changes and keyed by station, so a new station starts with the
    // flag cleared.
    var played by rememberSaveable(stationId) { mutableStateOf(false) }
    // With no artwork nothing is drawn, and the flag stays false, so the bloom can still play once
    // artwork arrives.
    if (played || state.artworkUri == null) return
    // If the effect is cancelled before the animation finishes, played is never set, and the bloom
    // may run again.
    val progress = remember(stationId) { Animatable(0f) }
    LaunchedEffect(stationId) {
        progress.animateTo(1f, tween(durationMillis = BLOOM_MS, easing = FastOutSlowInEasing))
        // Marked played only once the animation completes.
        played = true
    }
    val t = progress.value
    Box(
        modifier = Modifier.fillMaxSize().testTag("lean_back_cover_bloom"),
        contentAlignment = Alignment.Center,
    ) {
        AsyncImage(
            model =
                authenticatedCookie(ImageRequest.Builder(LocalContext.current).data(state.artworkUri), state.artworkRequestCookie).build(),
            contentDescription = null,
            modifier =
                Modifier
                    .fillMaxWidth(0.6f)
                    .aspectRatio(1f)
                    .graphicsLayer {
                        // Grows from 0.4 to 1.6 while fading out. At t = 0 the scale is 0.4 with
                        // alpha 1, at t = 0.5 it is 1.0 with alpha 0.5, and at t = 1 it is 1.6
                        // with alpha 0.
                        val scale = 0.4f + 1.2f * t
                        scaleX = scale
                        scaleY = scale
                        alpha = (1f - t).coerceIn(0f, 1f)
                    }.clip(RoundedCornerShape(22.dp)),
            contentScale = ContentScale.Crop,
        )
    }
}

/** The page-bridge expression calling [fn] on `OneShotNativePlayback` with [payload]. */
private fun stageCall(
    fn: String,
    payload: String,
): String = "window.OneShotNativePlayback && window.OneShotNativePlayback.$fn($payload);"

/**
 * Builds the JSON string pushed to the stage page. The default clock argument is read at each
 * call. Example: elapsedSeconds 12.5 with a sync 3000 ms ago gives positionMs 15500 while
 * listening, or 12500 when stopped. A sync timestamp ahead of the clock gives a drift of 0, and a
 * missing elapsedSeconds sends null.
 */
internal fun stagePayload(
    state: LeanBackUiState,
    palette: ArtworkThemePalette,
    context: Context,
    // Injectable clock for the position reconciliation.
    nowElapsedRealtime: Long = SystemClock.elapsedRealtime(),
): String {
    // Position extrapolated from the last timing sync while listening.
    val position =
        state.elapsedSeconds?.let { anchor ->
            val drift =
                state.timingSyncTimestampMillis
                    ?.let { synced -> (nowElapsedRealtime - synced).coerceAtLeast(0L) } ?: 0L
            (anchor * 1_000).toLong() + if (state.listening) drift else 0L
        }
    // A cast device overrides health to "live" whatever the stream status is. lowPower and
    // reducedMotion are read from system services on every build.
    return JSONObject()
        .put("intent", if (state.listening) "playing" else "stopped")
        .put("canPause", state.playRequested)
        .put("castDevice", state.castDeviceName ?: JSONObject.NULL)
        .put(
            "health",
            if (state.castDeviceName != null) "live" else state.streamHealth.stageName(),
        ).put("attempt", state.reconnectAttempt)
        .put("positionMs", position ?: JSONObject.NULL)
        .put("lowPower", isLowPowerDevice(context))
        .put("reducedMotion", !ValueAnimator.areAnimatorsEnabled())
        .put(
            "theme",
            JSONObject()
                .put("accentColor", palette.accent.toCss())
                .put("secondaryColor", palette.secondary.toCss()),
        ).put("hasReacted", ReactionTeaching.hasReacted(context))
        // A cleared reaction ships an explicit null.
        .put("userReaction", state.userReaction ?: JSONObject.NULL)
        .toString()
}

/**
 * Maps each status to the lowercase name the page receives. As an exhaustive when expression, it
 * fails to compile if a status is added without a mapping here.
 */
internal fun StreamHealthStatus.stageName(): String =
    when (this) {
        StreamHealthStatus.Live -> "live"
        StreamHealthStatus.Connecting -> "connecting"
        StreamHealthStatus.Reconnecting -> "reconnecting"
        StreamHealthStatus.Offline -> "offline"
        StreamHealthStatus.Disconnected -> "disconnected"
        StreamHealthStatus.Error -> "error"
    }

/** True on a low-RAM device or while power-save mode is on. */
private fun isLowPowerDevice(context: Context): Boolean =
    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true ||
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode == true

/**
 * Alpha is dropped, so translucent palette colours reach the page as opaque.
 */
private fun Color.toCss(): String {
    // toInt truncates rather than rounds, so a channel of 0.5 becomes 127. For example, (1.0, 0.5,
    // 0.0) gives "#ff7f00".
    val red = (red * 255).toInt().coerceIn(0, 255)
    val green = (green * 255).toInt().coerceIn(0, 255)
    val blue = (blue * 255).toInt().coerceIn(0, 255)
    return "#%02x%02x%02x".format(red, green, blue)
}
