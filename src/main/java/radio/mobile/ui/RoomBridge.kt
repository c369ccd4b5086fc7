/*
 * Receives messages from the room page, keeps those that parseRoomMessage accepts, and forwards
 * their filter and room id to onOpenChat on the main thread.
 */
package radio.mobile.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** `@JavascriptInterface` surface for the room WebView. */
class RoomBridge {
    /**
     * Invoked on the main thread for each parsed open-chat message. Defaults to a no-op.
     */
    @Volatile
    var onOpenChat: (filter: String, roomId: Long?) -> Unit = { _, _ -> }

    /**
     * Called from JavaScript on a WebView worker thread; hops to the main thread before invoking
     * [onOpenChat].
     */
    @JavascriptInterface
    fun postMessage(message: String?) {
        // Null or unparseable messages are dropped silently.
        val msg = parseRoomMessage(message) ?: return
        Handler(Looper.getMainLooper()).post { onOpenChat(msg.filter, msg.roomId) }
    }
}
