/*
 * Adjusts a playback snapshot to match the sign-in state, then hands it to LeanBackViewModelMapper
 * to build the UI state.
 */
package radio.mobile.playback

import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.MobileConfig
import radio.mobile.model.PlaybackIntent
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.LeanBackViewModelMapper

object PlaybackUiStateMapper {
    fun map(
        snapshot: LeanBackSnapshot,
        config: MobileConfig,
        signedIn: Boolean,
        sessionCookie: String? = null,
    ): LeanBackUiState {
        // When signed out, the view always shows SignedOut and Stopped. When signed in, a leftover
        // SignedOut connection is shown as Disconnected instead.
        val displaySnapshot =
            when {
                !signedIn -> snapshot.copy(connection = ConnectionState.SignedOut, playback = PlaybackIntent.Stopped)
                snapshot.connection == ConnectionState.SignedOut -> snapshot.copy(connection = ConnectionState.Disconnected)
                else -> snapshot
            }
        return LeanBackViewModelMapper.map(displaySnapshot, config, signedIn, sessionCookie)
    }
}
