/*
 * Result of classifying a WebView navigation; ExternalBrowser carries the URL to open.
 */
package radio.mobile.web

sealed interface WebViewNavigation {
    data object SameOrigin : WebViewNavigation

    data object Blocked : WebViewNavigation

    data class ExternalBrowser(val url: String) : WebViewNavigation
}
