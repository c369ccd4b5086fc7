/*
 * Holds the compose hook for stream ducking, plus the helpers NativeClipBridge uses to serialize
 * clip events and to attach WebView cookies to native clip requests.
 */
@file:JvmName("NativeClipBridgeKt")

package radio.mobile.ui

import android.webkit.CookieManager
import androidx.compose.runtime.staticCompositionLocalOf
import org.json.JSONObject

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
