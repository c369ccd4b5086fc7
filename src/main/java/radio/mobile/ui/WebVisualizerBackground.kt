/*
 * Draws the bundled web visualizer behind the page content. The WebView loads
 * LeanBackUiState.visualizerUrl once; the palette, BPM, synced timing and the artwork (inlined as
 * a data URI, so the page needs no cookie) are pushed into window.OneShotVisualizer.update
 * whenever they change and each time the page finishes loading.
 */
package radio.mobile.ui

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.toBitmap
import java.io.ByteArrayOutputStream
import org.json.JSONObject
import radio.mobile.ui.components.authenticatedCookie

@Composable
fun WebVisualizerBackground(
    state: LeanBackUiState,
    palette: ArtworkThemePalette,
    onAccentColor: (Color?) -> Unit,
    modifier: Modifier = Modifier,
) {
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Bumped each time the page finishes loading, so a fresh page gets the current payload.
    var pageReadyTick by remember { mutableStateOf(0) }
    // Keyed on the artwork URI, so a new track drops the previous image until its own is decoded.
    var artwork by remember(state.artworkUri) { mutableStateOf<VisualizerArtwork?>(null) }
    val payload = visualizerPayload(state, palette, artwork)

    LaunchedEffect(webView, payload, pageReadyTick) {
        val view = webView ?: return@LaunchedEffect
        view.evaluateJavascript(
            "window.OneShotVisualizer && window.OneShotVisualizer.update($payload);",
            null,
        )
    }

    Box(modifier = modifier.testTag("lean_back_visualizer")) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context ->
                WebView(context).apply {
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    settings.javaScriptEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String?) {
                            pageReadyTick++
                        }
                    }
                    loadUrl(state.visualizerUrl)
                    webView = this
                }
            },
        )
        state.artworkUri?.let { artworkUri ->
            // Invisible 1dp image, loaded only to hand the decoded bitmap to the page and the
            // palette.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(artworkUri)
                    .authenticatedCookie(state.artworkRequestCookie)
                    .allowHardware(false)
                    .build(),
                contentDescription = null,
                modifier = Modifier.size(1.dp).alpha(0f),
                onSuccess = {
                    val bitmap = it.result.image.toBitmap()
                    val loaded = VisualizerArtwork(
                        dataUri = bitmap.toJpegDataUri(),
                        accentColor = ArtworkThemeColor.accentFromBitmap(bitmap),
                    )
                    artwork = loaded
                    onAccentColor(loaded.accentColor)
                },
            )
        }
    }
}

/**
 * The JSON the page receives. Timing is extrapolated from the last sync while listening: elapsed
 * 12.5 s synced 3 s ago gives 15.5 s.
 */
private fun visualizerPayload(
    state: LeanBackUiState,
    palette: ArtworkThemePalette,
    artwork: VisualizerArtwork?,
): String {
    val timing = syncedTiming(state)
    return JSONObject()
        .put("playing", state.listening)
        .put("bpm", state.bpm ?: JSONObject.NULL)
        .put("elapsedSeconds", timing.elapsedSeconds ?: JSONObject.NULL)
        .put("remainingSeconds", timing.remainingSeconds ?: JSONObject.NULL)
        .put("theme", palette.chatThemePayload(transitionDurationMs = 0)?.let(::JSONObject) ?: JSONObject.NULL)
        .put("artwork", artwork?.dataUri ?: JSONObject.NULL)
        .toString()
}

private fun syncedTiming(
    state: LeanBackUiState,
    nowElapsedRealtime: Long = SystemClock.elapsedRealtime(),
): SyncedTiming {
    val driftSeconds = state.timingSyncTimestampMillis
        ?.takeIf { state.listening }
        ?.let { synced -> (nowElapsedRealtime - synced).coerceAtLeast(0L) / 1_000.0 }
        ?: 0.0
    return SyncedTiming(
        elapsedSeconds = state.elapsedSeconds?.plus(driftSeconds),
        remainingSeconds = state.remainingSeconds?.minus(driftSeconds)?.coerceAtLeast(0.0),
    )
}

private fun Bitmap.toJpegDataUri(): String {
    val bytes = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 85, bytes)
    return "data:image/jpeg;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
}
