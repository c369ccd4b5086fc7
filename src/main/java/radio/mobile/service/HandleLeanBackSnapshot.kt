/*
 * Applies one repository snapshot to the service. It publishes the snapshot, requests a stream
 * token if a connection has none, updates the player, then refreshes the browse root.
 */
package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import radio.mobile.OneShotRadioApplication
import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.repository.LeanBackRepository

internal suspend fun RadioPlaybackService.handleLeanBackSnapshot(
    next: LeanBackSnapshot,
    repository: LeanBackRepository,
    app: OneShotRadioApplication,
    exoPlayer: ExoPlayer,
) {
    // The incoming streamHealth is dropped in favour of the service's current value, so repository
    // snapshots cannot overwrite it.
    publishSnapshot(next.copy(streamHealth = snapshot.streamHealth))
    // Ask for a stream token only once per connection when none was delivered.
    if (next.connection == ConnectionState.Connected && next.streamToken.isNullOrBlank() && !tokenRequestedForConnection) {
        // The flag is set before the request, so later snapshots in the same tokenless state skip
        // this branch until the flag is cleared elsewhere.
        tokenRequestedForConnection = true
        repository.requestFreshStreamToken()
    }
    updatePlayer(app, exoPlayer, next)
    // The player is updated before this call, and the call is skipped when no session exists.
    session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
}
