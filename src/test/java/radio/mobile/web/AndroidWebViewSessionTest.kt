/*
 * Checks that AndroidWebViewSession.classifyNavigation keeps same-origin URLs in the WebView,
 * sends HTTPS URLs on other hosts to the external browser, and blocks plain HTTP, javascript: and
 * null.
 */
package radio.mobile.web

import org.junit.Assert.assertEquals
import org.junit.Test

class AndroidWebViewSessionTest {
    @Test
    fun chatNavigationStaysOnOriginOpensHttpsOutsideAndBlocksTheRest() {
        val base = "https://radio.test"

        // An explicit :443 port and a path with a query still match the port-less HTTPS base
        // origin.
        assertEquals(WebViewNavigation.SameOrigin, AndroidWebViewSession.classifyNavigation(base, "https://radio.test:443/mobile/chat?x=1"))
        assertEquals(
            WebViewNavigation.ExternalBrowser("https://other.test/page"),
            AndroidWebViewSession.classifyNavigation(base, "https://other.test/page"),
        )
        assertEquals(WebViewNavigation.Blocked, AndroidWebViewSession.classifyNavigation(base, "http://other.test/page"))
        assertEquals(WebViewNavigation.Blocked, AndroidWebViewSession.classifyNavigation(base, "javascript:alert(1)"))
        assertEquals(WebViewNavigation.Blocked, AndroidWebViewSession.classifyNavigation(base, null))
    }
}
