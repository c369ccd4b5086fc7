/*
 * Forwards each call straight to an Android CookieManager, by default the shared app-wide
 * instance, so session cookies reach the WebView.
 */
package radio.mobile.web

import android.webkit.CookieManager

class AndroidWebViewCookieStore(
    private val cookieManager: CookieManager = CookieManager.getInstance(),
) : WebViewCookieStore {
    override fun setCookie(url: String, value: String) {
        cookieManager.setCookie(url, value)
    }

    override fun flush() {
        cookieManager.flush()
    }
}
