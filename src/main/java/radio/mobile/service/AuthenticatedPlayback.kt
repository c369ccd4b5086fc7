/*
 * Keeps a playback socket reconnecting while the service still treats this auth session as active,
 * waiting five seconds between attempts. Each pass connects, then either clears the session and
 * reports an auth failure, reports a connection error, or tells the service the connection ended
 * normally. Service callbacks run on the main dispatcher. The loop stops if the stored session
 * cookie differs from the one this playback began with, and the socket is closed however the loop
 * exits.
 */
package radio.mobile.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import radio.mobile.OneShotRadioApplication
import radio.mobile.auth.AuthSession
import radio.mobile.network.AndroidRadioSocket
import radio.mobile.repository.LeanBackRepository

internal class AuthenticatedPlayback(
    private val app: OneShotRadioApplication,
    private val authSession: AuthSession,
    private val socket: AndroidRadioSocket,
    private val service: RadioPlaybackService,
    private val nextRepository: Ref.ObjectRef<LeanBackRepository>,
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            while (scope.isActive) {
                if (!withContext(Dispatchers.Main.immediate) { service.isSessionStillActive(authSession) }) {
                    break
                }

                val result = runCatching {
                    socket.connect { service.onSocketOpened(nextRepository.element) }
                }
                result.onFailure { throwable ->
                    if (isWebSocketAuthFailure(throwable)) {
                        // Auth failures wipe the saved session for this base URL, and the cookie
                        // comparison after this block then reads that cleared state.
                        app.sessionStore.clear(app.mobileConfig.baseUrl)
                        withContext(Dispatchers.Main.immediate) { service.notifyAuthFailure() }
                    } else {
                        withContext(Dispatchers.Main.immediate) { service.reportConnectionError(throwable) }
                    }
                }
                result.onSuccess {
                    withContext(Dispatchers.Main.immediate) { service.onSocketClosed() }
                }

                // Stop once the stored session no longer matches the one this playback was started with.
                val savedSession = app.sessionStore.read(app.mobileConfig.baseUrl)
                if (savedSession?.sessionCookie != authSession.sessionCookie) {
                    withContext(Dispatchers.Main.immediate) { service.applySessionChange(savedSession) }
                    break
                }

                delay(5_000)
            }
        } finally {
            // Runs on break, cancellation or an exception thrown from any callback, so the socket
            // is closed whenever this loop ends.
            socket.close()
        }
    }
}
