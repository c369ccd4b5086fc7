/*
 * Cookie write-and-flush abstraction, so session syncing can use any cookie store.
 */
package radio.mobile.web

interface WebViewCookieStore {
    fun setCookie(url: String, value: String)
    fun flush()
}
