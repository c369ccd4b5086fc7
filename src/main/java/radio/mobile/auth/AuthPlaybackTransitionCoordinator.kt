/*
 * Remembers the last signed-in flag and session cookie across consume calls and classifies each
 * initialized snapshot. SignOut and RefreshAuth stay pending and are returned again on later
 * snapshots that still fit them, until acknowledge receives the same value. Acknowledging
 * RefreshAuth records the current cookie, so the same refreshPlaybackAuth flag doesn't trigger it
 * again.
 */
package radio.mobile.auth

/**
 * Turns auth snapshots into one playback-affecting transition at a time.
 * A transition stays pending until the caller acknowledges it.
 */
class AuthPlaybackTransitionCoordinator(
    restoredSignedIn: Boolean = false,
    restoredSessionCookie: String? = null
) {
    private var signedIn = restoredSignedIn
    private var sessionCookie = restoredSessionCookie
    private var pendingTransition = AuthPlaybackTransition.None
    private var refreshedPlaybackAuthCookie: String? = null

    fun consume(state: AndroidAuthUiState): AuthPlaybackTransition {
        // Uninitialized snapshots change nothing, so the restored values remain the baseline.
        if (!state.initialized) return AuthPlaybackTransition.None

        val wasSignedIn = signedIn
        val previousCookie = sessionCookie
        val currentCookie = state.session?.sessionCookie
        signedIn = state.signedIn
        sessionCookie = currentCookie

        // Order matters: a fresh sign-out wins, then a matching pending transition repeats.
        // Example: signed in with cookie A, a snapshot with cookie B gives RefreshAuth, and every
        // later signed-in snapshot returns RefreshAuth until it is acknowledged.
        val observedTransition = when {
            !state.signedIn && wasSignedIn -> AuthPlaybackTransition.SignOut
            pendingTransition == AuthPlaybackTransition.RefreshAuth && state.signedIn ->
                pendingTransition
            pendingTransition == AuthPlaybackTransition.SignOut && !state.signedIn ->
                pendingTransition
            !state.signedIn -> AuthPlaybackTransition.SignedOut
            currentCookie != null &&
                (
                    (
                        state.refreshPlaybackAuth &&
                            refreshedPlaybackAuthCookie != currentCookie
                    ) ||
                        (
                            previousCookie != null &&
                                currentCookie != previousCookie
                        )
                ) -> AuthPlaybackTransition.RefreshAuth
            else -> AuthPlaybackTransition.None
        }

        // A pending transition that the new snapshot no longer matches is dropped without
        // acknowledgement.
        if (pendingTransition != AuthPlaybackTransition.None &&
            pendingTransition != observedTransition
        ) {
            pendingTransition = AuthPlaybackTransition.None
        }
        if (observedTransition.needsAcknowledgement) {
            pendingTransition = observedTransition
        } else if (!state.signedIn) {
            // Once the user is signed out with nothing pending, the refreshed cookie is forgotten,
            // so a later sign-in with the same cookie can refresh again.
            refreshedPlaybackAuthCookie = null
        }
        return observedTransition
    }

    fun acknowledge(transition: AuthPlaybackTransition) {
        // Stale or mismatched acknowledgements are ignored.
        if (pendingTransition != transition) return
        when (transition) {
            AuthPlaybackTransition.RefreshAuth ->
                refreshedPlaybackAuthCookie = sessionCookie

            AuthPlaybackTransition.SignOut ->
                refreshedPlaybackAuthCookie = null

            AuthPlaybackTransition.None,
            AuthPlaybackTransition.SignedOut -> Unit
        }
        pendingTransition = AuthPlaybackTransition.None
    }

    private val AuthPlaybackTransition.needsAcknowledgement: Boolean
        get() = this == AuthPlaybackTransition.SignOut ||
            this == AuthPlaybackTransition.RefreshAuth
}
