/*
 * Builds login URLs for the mobile handoff, either a bare login link or one that carries the
 * callback URI, state and code challenge as percent-encoded query parameters. With no callback URI
 * given, an https base URL whose host is not in the local list gets an app link path on that
 * server. Any other base URL gets the custom-scheme URI. The request also records the scheme of
 * the callback.
 */
package radio.mobile.auth

import radio.mobile.model.MobileConfig

object LoginHandoff {
    const val APP_LINK_CALLBACK_PATH = "/mobile/auth/callback"
    const val DEFAULT_CALLBACK_SCHEME = "oneshotradio"
    const val DEFAULT_CALLBACK_URI = "$DEFAULT_CALLBACK_SCHEME://auth/callback"

    fun request(config: MobileConfig): LoginHandoffRequest {
        return LoginHandoffRequest(loginUrl = config.resolve("/login"))
    }

    fun request(
        config: MobileConfig,
        state: String,
        codeChallenge: String,
        callbackUri: String = defaultCallbackUri(config),
    ): LoginHandoffRequest {
        // A bad state, challenge or callback URI throws IllegalArgumentException before any URL is
        // built.
        require(state.length >= 8) { "state must be at least 8 characters" }
        require(codeChallenge.length in 43..128) {
            "codeChallenge must be between 43 and 128 characters"
        }
        require(callbackUri.isNotBlank()) { "callbackUri must not be blank" }
        val redirectParam = "mobile_redirect_uri=${callbackUri.urlEncode()}"
        val stateParam = "mobile_state=${state.urlEncode()}"
        val challengeParam = "mobile_code_challenge=${codeChallenge.urlEncode()}"
        return LoginHandoffRequest(
            loginUrl = config.resolve("/login?$redirectParam&$stateParam&$challengeParam"),
            callbackUri = callbackUri,
            state = state,
            codeChallenge = codeChallenge,
            callbackScheme = callbackUri.substringBefore(":", DEFAULT_CALLBACK_SCHEME),
        )
    }

    private fun defaultCallbackUri(config: MobileConfig): String {
        val baseUrl = config.baseUrl
        val host = host(baseUrl)
        return if (baseUrl.startsWith("https://") && !isLocalhost(host)) {
            config.resolve(APP_LINK_CALLBACK_PATH)
        } else {
            DEFAULT_CALLBACK_URI
        }
    }

    // Percent-encodes every UTF-8 byte outside the unreserved URI characters.
    private fun String.urlEncode(): String = buildString {
        toByteArray(Charsets.UTF_8).forEach { byte ->
            val value = byte.toInt() and 0xff
            // Each byte is read as a code point from 0 to 255, so only ASCII bytes can match the
            // unreserved set. Multibyte characters are escaped byte by byte, so é becomes %C3%A9.
            val char = value.toChar()
            if (char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' || char == '-' || char == '_' || char == '.' || char == '~') {
                append(char)
            } else {
                append('%')
                // The padding keeps two hex digits, so byte 10 gives %0A instead of %A.
                append(value.toString(16).uppercase().padStart(2, '0'))
            }
        }
    }

    private fun host(url: String): String {
        val authority = url.substringAfter("://").substringBefore('/').substringBefore('?').substringBefore('#')
        return if (authority.startsWith("[")) {
            authority.substringAfter("[").substringBefore("]")
        } else {
            authority.substringBefore(':')
        }
    }

    private fun isLocalhost(host: String): Boolean =
        host == "localhost" || host == "127.0.0.1" || host == "::1" || host == "10.0.2.2" || host == "10.0.3.2"
}
