/*
 * Holds the login handoff inputs; callback values default to LoginHandoff constants, and state and
 * challenge default to empty.
 */
package radio.mobile.auth

data class LoginHandoffRequest(
    val loginUrl: String,
    val callbackUri: String = LoginHandoff.DEFAULT_CALLBACK_URI,
    val state: String = "",
    val codeChallenge: String = "",
    val callbackScheme: String = LoginHandoff.DEFAULT_CALLBACK_SCHEME,
)
