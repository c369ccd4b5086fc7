/*
 * Groups a handoff's state, verifier and callback URI as one immutable value.
 */
package radio.mobile.auth

data class PendingHandoff(
    val state: String,
    val verifier: String,
    val callbackUri: String,
)
