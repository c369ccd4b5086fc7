/*
 * Keeps each callback token from being processed twice. Begin refuses a token that is in flight or
 * has already succeeded, and it replaces any other in-flight token. MarkSucceeded remembers the
 * success, finish clears the in-flight slot, and reset forgets both.
 */
package radio.mobile.auth

internal class CallbackTokenTracker {
    private var activeToken: String? = null
    private var handledToken: String? = null

    fun reset() {
        activeToken = null
        handledToken = null
    }

    fun begin(token: String): Boolean {
        if (activeToken == token || handledToken == token) return false
        activeToken = token
        return true
    }

    fun handled(token: String?): Boolean = token != null && handledToken == token

    fun markSucceeded(token: String) {
        handledToken = token
    }

    fun finish(token: String) {
        // The token is compared first, so a late finish for an old token leaves a newer active one
        // alone.
        if (activeToken == token) {
            activeToken = null
        }
    }
}
