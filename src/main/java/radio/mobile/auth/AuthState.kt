/*
 * Models auth as signed out, signed in with a session, or failed with a reason.
 */
package radio.mobile.auth

sealed interface AuthState {
    data object SignedOut : AuthState
    data class SignedIn(val session: AuthSession) : AuthState
    data class Failed(val reason: String) : AuthState
}
