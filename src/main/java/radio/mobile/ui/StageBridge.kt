/*
 * Receives JSON messages from a page script and passes ready, react and pause events on as
 * callbacks that run on the main thread.
 */
package radio.mobile.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import org.json.JSONObject

internal class StageBridge {
    @Volatile var onReady: () -> Unit = {}
    @Volatile var onReact: (String) -> Unit = {}
    @Volatile var onPause: () -> Unit = {}

    @JavascriptInterface
    fun postMessage(message: String?) {
        val json = runCatching { JSONObject(message ?: "") }.getOrNull() ?: return
        // The page script calls this off the main thread, so each callback is posted to the main
        // looper. Unparseable input, unknown types and codes outside VALID_SONG_REACTION_CODES are dropped.
        val main = Handler(Looper.getMainLooper())
        when (json.optString("type")) {
            "ready" -> main.post { onReady() }
            "react" -> {
                val code = json.optString("code")
                if (code in VALID_SONG_REACTION_CODES) main.post { onReact(code) }
            }
            "pause" -> main.post { onPause() }
        }
    }
}
