/*
 * Reports how an auth callback ended: signed in, failed and whether to consume the intent, or
 * ignored as a duplicate.
 */
package radio.mobile.auth

sealed interface CallbackCompletion {
    data class SignedIn(val session: AuthSession) : CallbackCompletion

    data class Failed(
        val reason: String,
        val consumeIntent: Boolean,
    ) : CallbackCompletion

    data object IgnoredDuplicate : CallbackCompletion
}
