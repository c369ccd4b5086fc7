/*
 * Aligns the service with the stored auth session. No session clears everything, and no play
 * request keeps only the signed-in state with the connection down. A live repository with the same
 * cookie is kept. Otherwise a new socket and repository are built and their collection and
 * reconnect jobs are started.
 */
package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import radio.mobile.OneShotRadioApplication
import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.network.AndroidRadioSocket
import radio.mobile.repository.LeanBackRepository

internal suspend fun RadioPlaybackService.refreshAuthenticatedPlayback(
    scope: CoroutineScope,
    app: OneShotRadioApplication,
    exoPlayer: ExoPlayer?,
) {
    val authSession = app.sessionStore.read(app.mobileConfig.baseUrl)
    if (authSession == null) {
        clearAuthenticatedPlayback()
        return
    }
    if (!playRequested) {
        signedIn = true
        activeSessionCookie = authSession.sessionCookie
        disconnectLeanBackConnection()
        return
    }
    // Same cookie and an existing repository: the connection stays, and only the browse tree is
    // refreshed.
    if (signedIn && repository != null && activeSessionCookie == authSession.sessionCookie) {
        session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
        return
    }
    // Keep the play request across the reset.
    val previousPlayRequested = playRequested
    // Publishes a SignedOut snapshot and stops the player but keeps playRequested, which is
    // restored below.
    clearAuthenticatedPlayback(false, false)
    signedIn = true
    playRequested = previousPlayRequested
    activeSessionCookie = authSession.sessionCookie
    // Created empty first so the socket's message handler and the reconnect loop can reach the
    // repository built from that same socket.
    val nextRepository = Ref.ObjectRef<LeanBackRepository>()
    val socket = AndroidRadioSocket(app.mobileConfig, authSession, RawMessageHandler(nextRepository)::invoke)
    nextRepository.element = LeanBackRepository(socket)
    this.repository = nextRepository.element
    activeSocket = socket
    tokenRequestedForConnection = false
    snapshotJob = scope.launch {
        // Without a player, snapshots are only published and never drive playback.
        if (exoPlayer == null) {
            nextRepository.element.snapshot.collect { snapshot ->
                publishSnapshot(snapshot)
            }
        } else {
            collectLeanBackSnapshots(nextRepository.element, app, exoPlayer)
        }
    }
    socketJob = scope.launch(Dispatchers.IO) {
        // Reconnects until this session is dropped. A 401/403 handshake clears the stored session
        // and stops; other errors retry.
        AuthenticatedPlayback(app, authSession, socket, this@refreshAuthenticatedPlayback, nextRepository).run(this)
    }
    session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
}
