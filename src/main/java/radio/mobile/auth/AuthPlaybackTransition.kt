/*
 * Names the playback effects an auth state change can demand.
 */
package radio.mobile.auth

enum class AuthPlaybackTransition {
    None,
    SignedOut,
    SignOut,
    RefreshAuth
}
