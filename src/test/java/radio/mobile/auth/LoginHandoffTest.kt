/*
 * Checks the login handoff pieces without a server. The S256 challenge is the unpadded base64url
 * SHA-256 of the verifier. The login URL carries the encoded callback, the state and the
 * challenge, and the callback URI depends on the base URL. parseCallback must accept only the
 * expected scheme, host and path, with a token, the expected state and a non-blank verifier.
 */
package radio.mobile.auth

import android.net.Uri
import java.security.MessageDigest
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.model.MobileConfig

@RunWith(RobolectricTestRunner::class)
class LoginHandoffTest {
    @Test
    fun loginUrlCarriesCallbackStateAndS256Challenge() {
        val verifier = AndroidLoginHandoff.createCodeVerifier()
        val challenge = AndroidLoginHandoff.codeChallenge(verifier)
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
        // Recomputes the challenge independently with java.security and java.util.Base64 instead
        // of relying on the app's helper.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), challenge)

        val local = LoginHandoff.request(MobileConfig("http://localhost:8080", allowCleartextLocalhost = true), "state-123", challenge)
        assertEquals(
            "http://localhost:8080/login?mobile_redirect_uri=oneshotradio%3A%2F%2Fauth%2Fcallback" +
                "&mobile_state=state-123&mobile_code_challenge=$challenge",
            local.loginUrl,
        )
        // A cleartext localhost base gets the custom-scheme callback, while the https base below
        // gets an https callback under its own host.
        assertEquals("oneshotradio://auth/callback", local.callbackUri)
        assertEquals(
            "https://radio.test/mobile/auth/callback",
            LoginHandoff.request(MobileConfig("https://radio.test"), "state-123", challenge).callbackUri,
        )
        // The five-character state "short" is rejected, while the nine-character "state-123" above
        // passes.
        assertThrows(IllegalArgumentException::class.java) {
            LoginHandoff.request(MobileConfig("https://radio.test"), "short", challenge)
        }
    }

    @Test
    fun callbackMustMatchDestinationStateAndVerifier() {
        val expected = "oneshotradio://auth/callback"
        fun parse(uri: String, state: String? = "s1", verifier: String? = "v1") =
            AndroidLoginHandoff.parseCallback(Uri.parse(uri), state, verifier, expected)

        assertEquals(
            AndroidHandoffCallback(token = "tok", state = "s1", codeVerifier = "v1"),
            parse("oneshotradio://auth/callback?handoff_token=tok&state=s1").getOrThrow(),
        )
        // Each failing case changes one thing from the accepted one: scheme, host, path, missing
        // token, other state, no expected state or blank verifier.
        listOf(
            parse("other://auth/callback?handoff_token=tok&state=s1"),
            parse("oneshotradio://elsewhere/callback?handoff_token=tok&state=s1"),
            parse("oneshotradio://auth/other?handoff_token=tok&state=s1"),
            parse("oneshotradio://auth/callback?state=s1"),
            parse("oneshotradio://auth/callback?handoff_token=tok&state=s2"),
            parse("oneshotradio://auth/callback?handoff_token=tok&state=s1", state = null),
            parse("oneshotradio://auth/callback?handoff_token=tok&state=s1", verifier = " "),
        ).forEach { assertTrue(it.isFailure) }
    }

    @Test
    fun anExchangeAnswerWithoutASessionIsRefused() {
        val client = AndroidMobileHandoffClient()
        // Empty, blank, null and missing session_id must each end in IllegalArgumentException,
        // from parseSessionId or from the AuthSession constructor.
        listOf("""{"session_id":""}""", """{"session_id":"  "}""", """{"session_id":null}""", "{}").forEach { body ->
            // As exchange builds the session from the answer.
            assertThrows(IllegalArgumentException::class.java) { AuthSession("https://radio.test", client.parseSessionId(body)) }
        }
    }
}
