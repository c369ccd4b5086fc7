/*
 * Keeps the chat WebView instance and its blanked flag across uses.
 */
package radio.mobile.ui

import android.webkit.WebView

private class ChatWebViewHolder {
    // Plain mutable state, not observed by Compose.
    var webView: WebView? = null
    var blanked: Boolean = false
}
