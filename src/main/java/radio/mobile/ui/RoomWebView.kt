/*
 * Shows the station room page in a chat WebView and adds a JavaScript bridge so the page can ask
 * the app to open chat. parseRoomMessage checks an openChat JSON message, and chatFilterScript
 * builds the script that applies a filter. Both accept only filter ids that match FILTER_ID.
 */
package radio.mobile.ui

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import org.json.JSONObject
import radio.mobile.chat.ChatWebViewState
import radio.mobile.web.AndroidWebViewSession
import radio.mobile.web.WebViewCookieStore

@Composable
fun RoomPage(
    chatState: ChatWebViewState,
    palette: ArtworkThemePalette,
    transitionDurationMs: Int,
    onOpenExternalUrl: (String) -> Unit,
    onOpenChat: (String, Long?) -> Unit,
    modifier: Modifier = Modifier,
    cookieStore: WebViewCookieStore? = null,
) {
    val latestOpenChat = rememberUpdatedState(onOpenChat)
    val bridge = remember { RoomBridge() }
    val openChatCallback = remember(latestOpenChat) {
        { filter: String, roomId: Long? -> latestOpenChat.value(filter, roomId) }
    }
    // This is set again on every recomposition, but the callback is remembered and reads
    // latestOpenChat. So the remembered bridge always calls the current onOpenChat.
    bridge.onOpenChat = openChatCallback
    val roomUrl = AndroidWebViewSession.roomUrl(chatState.baseUrl, chatState.stationId)
    val interfaces = remember(bridge) {
        { webView: WebView -> webView.addJavascriptInterface(bridge, "OneShotNativeRoom") }
    }
    ChatWebView(
        chatState = chatState,
        onExternalUrl = onOpenExternalUrl,
        modifier = modifier,
        palette = palette,
        transitionDurationMs = transitionDurationMs,
        cookieStore = cookieStore,
        explicitUrl = roomUrl,
        diagnosticTag = "room_webview",
        addInterfaces = interfaces,
    )
}

internal fun parseRoomMessage(message: String?): RoomOpenChat? {
    val json = runCatching { JSONObject(message.orEmpty()) }.getOrNull() ?: return null
    if (json.optString("type") != "openChat") return null
    val filter = json.optString("filter")
    if (!FILTER_ID.matches(filter)) return null
    // roomId is null when the key is missing, JSON null or not positive. For example, "roomId":0
    // gives null, and so does a non-numeric value, because optLong returns 0 for it.
    val roomId = json.takeIf { it.has("roomId") && !it.isNull("roomId") }
        ?.optLong("roomId")
        ?.takeIf { it > 0L }
    return RoomOpenChat(filter = filter, roomId = roomId)
}

internal fun chatFilterScript(filter: String, roomId: Long?): String {
    // A filter that does not match falls back to "all". The regex keeps quotes and other
    // characters out of the single-quoted script literal.
    val safeFilter = filter.takeIf(FILTER_ID::matches) ?: "all"
    val safeRoom = roomId?.toString() ?: "null"
    return "window.OneShotMobileChatPage && window.OneShotMobileChatPage.setFilter && window.OneShotMobileChatPage.setFilter('${safeFilter}', ${safeRoom});"
}

private val FILTER_ID = Regex("""^[a-z_]{1,24}$""")
