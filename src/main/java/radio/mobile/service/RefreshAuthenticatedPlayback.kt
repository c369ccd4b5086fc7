package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import radio.mobile.OneShotRadioApplication
import radio.mobile.network.AndroidRadioSocket
import radio.mobile.repository.LeanBackRepository

/**
 * Rebuilds the lean-back connection for the stored session. With no session, playback is cleared.
 * Without a play request, sign-in is only recorded and any connection is dropped.
 */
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
    // The same cookie with a live repository keeps the current connection and only refreshes the
    // browse tree.
    if (signedIn && repository != null && activeSessionCookie == authSession.sessionCookie) {
        session?.notifyChildrenChanged("oneshot_root", 1, null)
        return
    }
    // Keep the play request across the reset.
    val previousPlayRequested = playRequested
    clearAuthenticatedPlayback(false, false)
    signedIn = true
    playRequested = previousPlayRequested
    activeSessionCookie = authSession.sessionCookie
    // The handler needs the repository built around this same socket, so it is bound after the
    // socket exists.
    lateinit var nextRepository: LeanBackRepository
    val socket = AndroidRadioSocket(app.mobileConfig, authSession, refreshSocketHandler@{ message ->
        val active = nextRepository
        if (active.handleSocketMessage(message)) {
            return@refreshSocketHandler true
        }
        // Chat types are reported as unhandled. Subtitle and stream.health types are consumed even
        // when the repository did not take them.
        if (message.type in setOf("chat.message", "chat.messages", "chat.error")) {
            return@refreshSocketHandler false
        }
        if (message.type.startsWith("subtitles.", ignoreCase = true)) {
            return@refreshSocketHandler true
        }
        if (message.type == "stream.health") {
            return@refreshSocketHandler true
        }
        false
    })
    nextRepository = LeanBackRepository(socket)
    this.repository = nextRepository
    activeSocket = socket
    tokenRequestedForConnection = false
    snapshotJob = scope.launch {
        nextRepository.snapshot.collect { snapshot ->
            if (exoPlayer == null) {
                publishSnapshot(snapshot)
            } else {
                // With a player, the snapshot is stamped with wall-clock time and the current
                // playback position.
                publishSnapshot(snapshot.withServerOffset(System.currentTimeMillis(), exoPlayer.currentPosition))
            }
        }
    }
    socketJob = scope.launch(Dispatchers.IO) {
        // Errors that are not auth failures always retry. Auth failures retry only when refreshing
        // the media session returns false.
        val connectSocket = {
            socket.connect(shouldRetryWebSocketValue = {
                !isWebSocketAuthFailure(it) || !refreshExpiredMediaSession(app)
            }) { result ->
                if (result == SocketReconnectResult.Success) {
                    // A successful reconnect resets the recovery counters and watchdog before
                    // reloading the repository.
                    streamReconnectAttempts = 0
                    streamHealthRecoveryRestarted = false
                    stopRetryWatchdog()
                    nextRepository.refresh()
                } else if (playRequested && app.sessionStore.read(app.mobileConfig.baseUrl) != null) {
                    radio.mobile.util.AppLogger.d("PlaybackService", "Lean-back WebSocket reconnecting from service scope")
                }
            }
        }
        tokenRequestedForConnection = false
        connectSocket()
    }
    session?.notifyChildrenChanged("oneshot_root", 1, null)
}
