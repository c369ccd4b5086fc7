/*
 * Pairs a load URL with an optional session cookie as one comparable value.
 */
package radio.mobile.ui

internal data class ChatWebViewLoadIdentity(
    val loadUrl: String,
    val sessionCookie: String?,
)
