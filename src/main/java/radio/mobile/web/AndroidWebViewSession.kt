package radio.mobile.web

import java.net.URI
import radio.mobile.auth.AuthSession

object AndroidWebViewSession {
    fun chatUrl(baseUrl: String): String = "${origin(baseUrl)}/mobile/chat"

    fun syncSession(cookieStore: WebViewCookieStore, session: AuthSession) {
        val origin = origin(session.baseUrl)
        cookieStore.setCookie(origin, sessionCookie(session))
        cookieStore.flush()
    }

    fun clearSession(cookieStore: WebViewCookieStore, baseUrl: String) {
        val origin = origin(baseUrl)
        cookieStore.setCookie(origin, expiredSessionCookie(baseUrl))
        cookieStore.flush()
    }

    fun classifyNavigation(baseUrl: String, requestedUrl: String?): WebViewNavigation {
        // A null or unparsable URL is blocked, and only the http and https schemes are allowed
        // past this point.
        val requested = requestedUrl?.toUriOrNull() ?: return WebViewNavigation.Blocked
        if (requested.scheme != "https" && requested.scheme != "http") {
            return WebViewNavigation.Blocked
        }
        val base = origin(baseUrl).toUriOrNull() ?: return WebViewNavigation.Blocked
        return if (requested.sameOriginAs(base)) {
            WebViewNavigation.SameOrigin
        } else if (requested.scheme == "https") {
            WebViewNavigation.ExternalBrowser(requested.toString())
        } else {
            WebViewNavigation.Blocked
        }
    }

    private fun sessionCookie(session: AuthSession): String =
        buildList {
            add("session_id=${session.sessionCookie}")
            add("Path=/")
            add("SameSite=Lax")
            // Browsers send Secure cookies only over https, so the flag is left off for plain-http
            // servers.
            if (session.baseUrl.startsWith("https://")) {
                add("Secure")
            }
        }.joinToString("; ")

    private fun expiredSessionCookie(baseUrl: String): String =
        buildList {
            add("session_id=")
            add("Path=/")
            // An empty value with Max-Age=0 expires the cookie. Because the name and Path match
            // sessionCookie, it replaces the stored session cookie.
            add("Max-Age=0")
            add("SameSite=Lax")
            if (baseUrl.startsWith("https://")) {
                add("Secure")
            }
        }.joinToString("; ")

    private fun origin(url: String): String {
        val requiredUrl = requireNotNull(url.toUriOrNull()) { "baseUrl must be a valid URL" }
        val scheme = requireNotNull(requiredUrl.scheme) { "baseUrl must include a scheme" }
        val host = requireNotNull(requiredUrl.host) { "baseUrl must include a host" }
        val port = if (requiredUrl.port == -1) "" else ":${requiredUrl.port}"
        return "$scheme://$host$port"
    }

    /**
     * Turns a URISyntaxException into null so callers can choose whether to block or throw.
     */
    private fun String.toUriOrNull(): URI? = runCatching { URI(this) }.getOrNull()

    private fun URI.sameOriginAs(other: URI): Boolean =
        scheme == other.scheme &&
            host == other.host &&
            effectivePort() == other.effectivePort()

    // Falls back to the scheme's default port when none is given.
    private fun URI.effectivePort(): Int =
        when {
            port != -1 -> port
            scheme == "https" -> 443
            scheme == "http" -> 80
            else -> -1
        }
}
