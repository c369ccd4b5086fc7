/*
 * Holds the token, state and code verifier of one handoff callback.
 */
package radio.mobile.auth

data class AndroidHandoffCallback(
    val token: String,
    val state: String,
    val codeVerifier: String,
)
