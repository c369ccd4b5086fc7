/*
 * True only when the service's active cookie equals the session's cookie; a match also clears the
 * service's token-requested flag, a mismatch changes nothing.
 */
package radio.mobile.service

import radio.mobile.auth.AuthSession

internal class RefreshSessionStillActive(
    private val service: RadioPlaybackService,
    private val authSession: AuthSession,
) {
    suspend operator fun invoke(): Boolean =
        if (service.activeSessionCookie == authSession.sessionCookie) {
            service.tokenRequestedForConnection = false
            true
        } else {
            false
        }
}
