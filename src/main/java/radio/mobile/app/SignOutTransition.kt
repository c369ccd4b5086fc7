/*
 * Feeds playbackController.signOut into the shared transition runner with the SignOut kind and the
 * signOut label. It forwards the retry policy, failure text and both Compose states exactly as
 * they were given.
 */
package radio.mobile.app

import androidx.compose.runtime.MutableState
import radio.mobile.auth.AuthPlaybackTransition
import radio.mobile.auth.AuthPlaybackTransitionRetryPolicy
import radio.mobile.auth.AuthPlaybackTransitionViewModel
import radio.mobile.playback.PlaybackController

/** Runs the combined playback + auth sign-out transition from a screen event. */
internal class SignOutTransition(
    private val playbackController: PlaybackController,
    private val authPlaybackTransitionViewModel: AuthPlaybackTransitionViewModel,
    private val authPlaybackRetryPolicy: AuthPlaybackTransitionRetryPolicy,
    private val playbackCommandFailedMessage: String,
    private val statusOverride: MutableState<String?>,
    private val authPlaybackRetrySignal: MutableState<Int>,
) {
    /**
     * Because it suspends, a screen event has to launch it in a coroutine rather than hand it on
     * as a plain click handler.
     */
    suspend operator fun invoke() {
        // Every argument except the transition kind and its label comes straight from the
        // constructor.
        runAuthPlaybackTransition(
            transitionViewModel = authPlaybackTransitionViewModel,
            retryPolicy = authPlaybackRetryPolicy,
            playbackCommandFailedText = playbackCommandFailedMessage,
            statusOverride = statusOverride,
            authPlaybackRetrySignal = authPlaybackRetrySignal,
            transition = AuthPlaybackTransition.SignOut,
            transitionName = "signOut",
        ) {
            // Apart from the kind and label, this lambda is the only part that differs from the
            // refresh transition's call.
            playbackController.signOut()
        }
    }
}
