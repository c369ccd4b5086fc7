/*
 * Pairs a base URL with a session cookie and rejects blank cookies.
 */
package radio.mobile.auth

data class AuthSession(
    val baseUrl: String,
    val sessionCookie: String,
) {
    init {
        require(sessionCookie.isNotBlank()) { "sessionCookie must not be blank" }
    }
}
