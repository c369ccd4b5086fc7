/*
 * Generates the random state and code verifier for a browser login, derives the PKCE S256
 * challenge from the verifier, and validates the returned callback URI. The caller keeps the state
 * and verifier from before the browser round trip and passes them to parseCallback, which pairs
 * the returned token with the verifier.
 */
package radio.mobile.auth

import android.net.Uri
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

object AndroidLoginHandoff {
    private val secureRandom = SecureRandom()

    fun createState(): String = randomUrlSafeToken()

    fun createCodeVerifier(): String = randomUrlSafeToken()

    /**
     * The challenge is the unpadded base64url SHA-256 of the verifier's UTF-8 bytes, so it is
     * always 43 characters.
     */
    fun codeChallenge(verifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.UTF_8))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }

    fun parseCallback(
        uri: Uri,
        expectedState: String?,
        codeVerifier: String?,
        expectedCallbackUri: String? = null
    ): Result<AndroidHandoffCallback> = runCatching {
        // An explicit callback URI must match on scheme, host, port and path; the default form
        // checks only scheme, the host auth and the path /callback.
        if (expectedCallbackUri != null) {
            val expected = Uri.parse(expectedCallbackUri)
            require(uri.scheme == expected.scheme) { "Unsupported callback scheme" }
            require(uri.host == expected.host) { "Unsupported callback host" }
            require(uri.port == expected.port) { "Unsupported callback port" }
            require(uri.path == expected.path) { "Unsupported callback path" }
        } else {
            require(uri.scheme == LoginHandoff.DEFAULT_CALLBACK_SCHEME) { "Unsupported callback scheme" }
            require(uri.host == "auth") { "Unsupported callback host" }
            require(uri.path == "/callback") { "Unsupported callback path" }
        }
        val token = requireNotNull(uri.getQueryParameter("handoff_token")) { "Missing handoff token" }
        val state = requireNotNull(uri.getQueryParameter("state")) { "Missing handoff state" }
        // A null expectedState fails here even when the URI carries a state.
        require(expectedState != null && state == expectedState) { "Mismatched handoff state" }
        require(!codeVerifier.isNullOrBlank()) { "Missing handoff verifier" }
        AndroidHandoffCallback(token, state, codeVerifier)
    }

    private fun randomUrlSafeToken(): String {
        // 32 random bytes encode to 43 unpadded base64url characters.
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
