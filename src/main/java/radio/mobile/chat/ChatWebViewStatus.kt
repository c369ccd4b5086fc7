/*
 * Phases of the chat WebView load: loading, ready or failed.
 */
package radio.mobile.chat

enum class ChatWebViewStatus { Loading, Ready, Error }
