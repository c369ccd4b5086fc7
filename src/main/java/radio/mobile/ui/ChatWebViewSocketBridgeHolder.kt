/*
 * Holds the chat WebView's socket bridge reference; null until assigned.
 */
package radio.mobile.ui

import radio.mobile.socket.ChatWebViewSocketBridge

/** Plain (non-observable) holder for the chat WebView's socket bridge. */
private class ChatWebViewSocketBridgeHolder {
    var bridge: ChatWebViewSocketBridge? = null
}
