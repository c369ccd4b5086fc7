/*
 * Runs the Android login handoff. beginLogin creates a state and code verifier, stores them with
 * the callback URI and returns the login URL. completeCallback later checks the returned URI
 * against that pending record, exchanges it for a session and stores the session. A shared token
 * tracker stops a callback token from being exchanged twice. signOut revokes the session remotely,
 * then clears the session, handoff state, WebView session and tracker.
 */
package radio.mobile.auth

import android.net.Uri
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import radio.mobile.model.MobileConfig
import radio.mobile.web.AndroidWebViewSession
import radio.mobile.web.WebViewCookieStore

internal class AndroidAuthRepository @Inject constructor(
    private val config: MobileConfig,
    private val sessionStore: AuthSessionStore,
    private val handoffClient: MobileHandoffClient,
    private val handoffStateStore: HandoffStateStore,
    private val webViewCookieStore: WebViewCookieStore
) {
    /**
     * Tracks callback tokens through begin, markSucceeded and finish; beginLogin and signOut reset
     * it.
     */
    private val callbackTokens = CallbackTokenTracker()

    suspend fun readSession(): AuthSession? {
        return sessionStore.read(config.baseUrl)
    }

    fun beginLogin(): LoginStart {
        val state = AndroidLoginHandoff.createState()
        val codeVerifier = AndroidLoginHandoff.createCodeVerifier()
        // Cleared for each new attempt, so token records from an earlier login do not carry into
        // this one.
        callbackTokens.reset()
        val loginHandoff = LoginHandoff.request(
            config,
            state,
            AndroidLoginHandoff.codeChallenge(codeVerifier)
        )
        // completeCallback reads this record back to validate the callback; only a successful
        // exchange clears it.
        handoffStateStore.write(
            PendingHandoff(
                state = state,
                verifier = codeVerifier,
                callbackUri = loginHandoff.callbackUri
            )
        )
        return LoginStart(loginUrl = loginHandoff.loginUrl)
    }

    /**
     * Returns IgnoredDuplicate for repeats, Failed with consumeIntent false when parsing fails,
     * Failed with consumeIntent true when the exchange or write throws, otherwise SignedIn.
     */
    suspend fun completeCallback(uri: Uri): CallbackCompletion {
        val pending = handoffStateStore.read()
        // With no pending handoff, a token the tracker reports as handled is treated as a repeat.
        if (pending == null && callbackTokens.handled(uri.getQueryParameter("handoff_token"))) {
            return CallbackCompletion.IgnoredDuplicate
        }
        // A callback-shaped URI that arrives with no pending record while a session exists is also
        // a repeat, such as the same intent delivered again after a successful exchange cleared
        // the pending state.
        if (pending == null && isCallbackLike(uri) && sessionStore.read(config.baseUrl) != null) {
            return CallbackCompletion.IgnoredDuplicate
        }
        val callback = AndroidLoginHandoff.parseCallback(
            uri,
            pending?.state,
            pending?.verifier,
            pending?.callbackUri
        ).getOrElse {
            return CallbackCompletion.Failed(
                reason = SIGN_IN_FAILED,
                consumeIntent = false
            )
        }

        // If begin refuses the token, no second exchange is made for it.
        if (!callbackTokens.begin(callback.token)) {
            return CallbackCompletion.IgnoredDuplicate
        }

        val completion = try {
            val session = handoffClient.exchange(config, callback)
            sessionStore.write(session)
            // Cleared only after the session is written, so a failed write leaves the pending
            // record in place.
            handoffStateStore.clear()
            CallbackCompletion.SignedIn(session)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Throwable) {
            CallbackCompletion.Failed(
                reason = SIGN_IN_FAILED,
                consumeIntent = true
            )
        }
        if (completion is CallbackCompletion.SignedIn) {
            callbackTokens.markSucceeded(callback.token)
        }
        // finish runs after both success and failure.
        callbackTokens.finish(callback.token)
        return completion
    }

    /**
     * Returns the session that was active before sign-out, or null if there was none.
     */
    suspend fun signOut(): AuthSession? {
        val currentSession = sessionStore.read(config.baseUrl)
        // Cancellation during revoke is held until local cleanup has run, then rethrown.
        var cancellation: CancellationException? = null
        if (currentSession != null) {
            try {
                handoffClient.revoke(config, currentSession)
            } catch (exception: CancellationException) {
                cancellation = exception
            } catch (_: Throwable) {
                // Revoke is best-effort; continue with local cleanup.
            }
        }

        // NonCancellable lets the cleanup finish even when the calling coroutine is already
        // cancelled.
        withContext(NonCancellable) {
            sessionStore.clear(config.baseUrl)
            handoffStateStore.clear()
            AndroidWebViewSession.clearSession(webViewCookieStore, config.baseUrl)
            callbackTokens.reset()
        }

        cancellation?.let { throw it }
        return currentSession
    }

    /**
     * True only when the URI matches the custom or hosted callback destination and carries a
     * handoff_token or state query parameter.
     */
    private fun isCallbackLike(uri: Uri): Boolean {
        val customCallback = Uri.parse(LoginHandoff.DEFAULT_CALLBACK_URI)
        val hostedCallback = Uri.parse(config.resolve(LoginHandoff.APP_LINK_CALLBACK_PATH))
        val matchesCallbackDestination = uri.hasSameCallbackDestination(customCallback) ||
            uri.hasSameCallbackDestination(hostedCallback)
        val hasCallbackPayload = uri.getQueryParameter("handoff_token") != null ||
            uri.getQueryParameter("state") != null
        return matchesCallbackDestination && hasCallbackPayload
    }

    /**
     * Port, query and fragment are not compared.
     */
    private fun Uri.hasSameCallbackDestination(expected: Uri): Boolean {
        return scheme == expected.scheme &&
            host == expected.host &&
            path == expected.path
    }

    private companion object {
        @Deprecated("Use CallbackCompletion.Failed.reason for UI display.")
        const val SIGN_IN_FAILED = "Sign-in failed"
    }
}
