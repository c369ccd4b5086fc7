/*
 * Immutable snapshot of the sign-in screen state; only statusLabel lacks a default.
 */
package radio.mobile.auth

data class AndroidAuthUiState(
    val initialized: Boolean = false,
    val signedIn: Boolean = false,
    val session: AuthSession? = null,
    val statusLabel: String,
    val refreshPlaybackAuth: Boolean = false,
)
