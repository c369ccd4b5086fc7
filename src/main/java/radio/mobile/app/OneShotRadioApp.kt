/*
 * Builds the app's root screen: it obtains the view models through Hilt, collects their state and
 * the playback controller's snapshots, and passes the mapped state to `AppNavHost` with one
 * handler per user action. The shared `statusOverride` holds the latest playback failure message,
 * and each handler writes to it. The auth effect clears it on each auth change. When auth state
 * changes, `AuthPlaybackTransitionViewModel.consume` picks a transition, which then runs on the
 * composition's coroutine scope. `runAuthPlaybackTransition` retries a failed command by
 * incrementing a counter that is itself a key of that same effect, so the effect runs again with
 * unchanged auth state.
 */
package radio.mobile.app

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import radio.mobile.android.R
import radio.mobile.auth.AndroidAuthUiState
import radio.mobile.auth.AndroidAuthViewModel
import radio.mobile.auth.AuthPlaybackTransition
import radio.mobile.auth.AuthPlaybackTransitionRetryPolicy
import radio.mobile.auth.AuthPlaybackTransitionViewModel
import radio.mobile.chat.ChatViewModel
import radio.mobile.model.ConnectionState
import radio.mobile.model.MobileConfig
import radio.mobile.navigation.AppNavHost
import radio.mobile.navigation.AppRoute
import radio.mobile.playback.PlaybackController
import radio.mobile.playback.PlaybackUiStateMapper
import radio.mobile.selfie.SelfieFeedViewModel
import radio.mobile.station.StationSelectionViewModel
import radio.mobile.station.StationUiState
import radio.mobile.ui.LeanBackTheme
import radio.mobile.web.WebViewCookieStore

/**
 * Root composable; the host passes in the pending login callback URI and the callbacks for opening
 * login, requesting notification permission and opening external links.
 */
@Composable
fun OneShotRadioApp(
    mobileConfig: MobileConfig,
    playbackController: PlaybackController,
    webViewCookieStore: WebViewCookieStore,
    pendingCallbackUri: Uri?,
    onCallbackIntentConsumed: () -> Unit,
    onOpenLogin: (String) -> Unit,
    onRequestNotificationPermission: ((() -> Unit) -> Unit),
    onOpenExternalUrl: (String) -> Unit,
) {
    // Each view model comes from `hiltViewModel`, so it is scoped to the enclosing
    // `ViewModelStoreOwner` and survives recomposition.
    val authViewModel: AndroidAuthViewModel = hiltViewModel()
    val stationSelectionViewModel: StationSelectionViewModel = hiltViewModel()
    val chatViewModel: ChatViewModel = hiltViewModel()
    val selfieFeedViewModel: SelfieFeedViewModel = hiltViewModel()
    val appViewModel: AppViewModel = hiltViewModel()
    val authPlaybackTransitionViewModel: AuthPlaybackTransitionViewModel = hiltViewModel()
    // Collection pauses while the lifecycle is below STARTED, and each new value recomposes this
    // function.
    val appState by appViewModel.state.collectAsStateWithLifecycle()
    val authUiState by authViewModel.state.collectAsStateWithLifecycle()
    val stationUiState by stationSelectionViewModel.state.collectAsStateWithLifecycle()
    val chatUiState by chatViewModel.state.collectAsStateWithLifecycle()
    val selfieUiState by selfieFeedViewModel.state.collectAsStateWithLifecycle()
    val snapshot by playbackController.snapshots.collectAsStateWithLifecycle()

    val coroutineScope = rememberCoroutineScope()
    // Resolved here in composition because the handlers run later, outside composition, where
    // `stringResource` cannot be called.
    val playbackCommandFailedMessage =
        stringResource(R.string.playback_command_failed)
    // Takes precedence over every other status label; a failed playback command sets it, and it
    // stays until the next run of the auth effect.
    val statusOverride = remember { mutableStateOf<String?>(null) }
    // A key of the auth effect, so incrementing it reruns that effect even though the auth state
    // has not changed.
    val authPlaybackRetrySignal = remember { mutableStateOf(0) }
    // Remembered so that retry counts persist across recompositions instead of restarting with
    // every frame.
    val authPlaybackRetryPolicy = remember { AuthPlaybackTransitionRetryPolicy() }

    // The screen's handlers. Each one forwards to the top-level function of the same name below.
    val startPlayback = StartPlaybackAction(
        onRequestNotificationPermission = onRequestNotificationPermission,
        coroutineScope = coroutineScope,
        playbackController = playbackController,
        stationSelectionViewModel = stationSelectionViewModel,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
    )
    val stopPlayback = StopPlaybackAction(
        coroutineScope = coroutineScope,
        playbackController = playbackController,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
    )
    val returnToStations = ReturnToStationsAction(
        stationSelectionViewModel = stationSelectionViewModel,
        coroutineScope = coroutineScope,
        playbackController = playbackController,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
    )
    val selectStation = SelectStationAction(
        stationSelectionViewModel = stationSelectionViewModel,
        onRequestNotificationPermission = onRequestNotificationPermission,
        coroutineScope = coroutineScope,
        playbackController = playbackController,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
    )
    val authClick = AuthClickAction(authViewModel)
    val retrySelfies = RetrySelfieFeedAction(selfieFeedViewModel)
    val loadMoreSelfies = LoadMoreSelfieFeedAction(selfieFeedViewModel)
    val signOutTransition = SignOutTransition(
        playbackController = playbackController,
        authPlaybackTransitionViewModel = authPlaybackTransitionViewModel,
        authPlaybackRetryPolicy = authPlaybackRetryPolicy,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
        authPlaybackRetrySignal = authPlaybackRetrySignal,
    )
    val refreshAuthTransition = RefreshAuthTransition(
        playbackController = playbackController,
        authPlaybackTransitionViewModel = authPlaybackTransitionViewModel,
        authPlaybackRetryPolicy = authPlaybackRetryPolicy,
        playbackCommandFailedMessage = playbackCommandFailedMessage,
        statusOverride = statusOverride,
        authPlaybackRetrySignal = authPlaybackRetrySignal,
    )

    // Recomputed on every recomposition from the latest snapshot and auth state.
    val uiState =
        PlaybackUiStateMapper.map(
            snapshot = snapshot,
            config = mobileConfig,
            signedIn = authUiState.signedIn,
            sessionCookie = authUiState.session?.sessionCookie,
        )
    // Precedence: the failure override, then a transient auth label, then the mapper's label.
    // Example: no override, auth initialized and signed in, auth label "Signed in", which is the
    // steady label. The transient label is then null and the mapper's label is shown.
    val displayedStatusLabel = statusOverride.value ?: transientStatusLabel(authUiState)
    val displayUiState =
        uiState.copy(
            statusLabel = displayedStatusLabel ?: uiState.statusLabel,
        )

    // Runs once. It skips the refresh when a callback URI is pending, because the next effect
    // handles that URI instead.
    LaunchedEffect(Unit) {
        if (pendingCallbackUri == null) {
            authViewModel.refresh()
        }
    }

    // Reruns whenever the host supplies a different URI; a null URI does nothing.
    LaunchedEffect(pendingCallbackUri) {
        pendingCallbackUri?.let(authViewModel::handleCallback)
    }

    // Reruns on any change to the auth state or a retry tick. The override is cleared first so
    // that an old failure message does not outlive the state it belonged to.
    LaunchedEffect(authUiState, authPlaybackRetrySignal.value) {
        statusOverride.value = null
        chatViewModel.setSession(authUiState.session)
        selfieFeedViewModel.setSession(authUiState.session)
        when (authPlaybackTransitionViewModel.consume(authUiState)) {
            // The transition is launched on the composition scope, not the effect's scope, so the
            // next auth change, which cancels this effect, does not also cancel a transition in
            // progress.
            AuthPlaybackTransition.SignOut -> {
                stationSelectionViewModel.clearForSignedOut()
                coroutineScope.launch {
                    signOutTransition()
                }
            }

            // Only the station selection is cleared; no playback command runs for this case.
            AuthPlaybackTransition.SignedOut -> {
                stationSelectionViewModel.clearForSignedOut()
            }

            AuthPlaybackTransition.RefreshAuth -> {
                coroutineScope.launch {
                    refreshAuthTransition()
                }
            }

            // With no transition pending, every retry count is reset.
            AuthPlaybackTransition.None -> {
                authPlaybackRetryPolicy.resetAll()
            }
        }
    }

    // Auth reports signed in but the controller's connection is `SignedOut`, so auth is refreshed
    // to bring the two back into agreement.
    LaunchedEffect(authUiState.signedIn, snapshot.connection) {
        if (
            authUiState.signedIn &&
            snapshot.connection == ConnectionState.SignedOut
        ) {
            authViewModel.refresh()
        }
    }

    // Without sign-in the station index is always reported hidden, whatever the station view model
    // says.
    LaunchedEffect(
        authUiState.signedIn,
        stationUiState.showStationIndex,
        displayUiState.connected,
        displayUiState.listening,
    ) {
        appViewModel.updateRouteInputs(
            signedIn = authUiState.signedIn,
            showStationIndex = authUiState.signedIn && stationUiState.showStationIndex,
            connected = displayUiState.connected,
            listening = displayUiState.listening,
        )
    }

    // Activates the selfie feed when the Listening route is on the Selfies page. The session
    // cookie is a key, so a new session activates the feed again.
    LaunchedEffect(
        appState.signedIn,
        appState.connected,
        appState.listening,
        appState.listeningPage,
        authUiState.session?.sessionCookie,
    ) {
        if (
            AppRoute.from(appState) == AppRoute.Listening &&
            appState.listeningPage == ListeningPage.Selfies
        ) {
            selfieFeedViewModel.activate()
        }
    }

    // Collects for as long as this composable stays in composition.
    LaunchedEffect(Unit) {
        // The host is told first, then the view model marks the effect consumed.
        authViewModel.effects.collect(
            AuthEffectCollector(
                onOpenLogin = onOpenLogin,
                onCallbackIntentConsumed = onCallbackIntentConsumed,
                authViewModel = authViewModel,
            ),
        )
    }

    LeanBackTheme {
        AppNavHost(
            appState = appState,
            routeContent = { route, navigation ->
                when (route) {
                    // `AppRoute` is derived from `appState` by `AppNavHost`, and each route gets
                    // only the handlers it uses.
                    AppRoute.SignedOut -> SignedOutRoute(
                        leanBackState = displayUiState,
                        mobileConfig = mobileConfig,
                        onAuthClick = authClick,
                        onListenClick = startPlayback,
                        onStopClick = stopPlayback,
                    )

                    AppRoute.StationSelection -> StationSelectionRoute(
                        leanBackState = displayUiState,
                        mobileConfig = mobileConfig,
                        stationUiState = stationUiState,
                        onAuthClick = authClick,
                        onListenClick = startPlayback,
                        onStopClick = stopPlayback,
                        onStationClick = selectStation,
                        onReturnToStationsClick = returnToStations,
                    )

                    // Stop here is `returnToStations`, so stopping playback from this screen also
                    // leaves the Listening route.
                    AppRoute.Listening -> ListeningRoute(
                        leanBackState = displayUiState,
                        mobileConfig = mobileConfig,
                        appState = appState,
                        chatWebViewState = chatUiState,
                        selfieUiState = selfieUiState,
                        stationUiState = stationUiState,
                        webViewCookieStore = webViewCookieStore,
                        onAuthClick = authClick,
                        onListenClick = startPlayback,
                        onStopClick = returnToStations,
                        onReturnToStationsClick = returnToStations,
                        onOpenExternalUrl = onOpenExternalUrl,
                        onSelfieRetry = retrySelfies,
                        onSelfieLoadMore = loadMoreSelfies,
                        onListeningPageSelected = { page ->
                            appViewModel.selectListeningPage(page)
                            if (page == ListeningPage.Selfies) {
                                // Activates immediately, without waiting for the route effect
                                // above to see the new page.
                                selfieFeedViewModel.activate()
                            }
                        },
                    )
                }
            },
        )
    }
}

// Runs a playback command; on failure logs it, calls onError and shows the failure message as the
// status.
internal suspend fun runPlaybackCommand(
    fallbackText: String,
    statusOverride: MutableState<String?>,
    actionName: String,
    command: suspend () -> Result<Unit>,
    onError: () -> Unit = {},
): Boolean {
    // Returns true on success. On failure it logs first, then runs `onError`, then sets the
    // status; the false result lets callers choose a retry.
    val result = command()
    val failure = result.exceptionOrNull() ?: return true
    Log.w(TAG, "Playback command failed: $actionName", failure)
    onError()
    statusOverride.value = fallbackText
    return false
}

internal fun startPlayback(
    onRequestNotificationPermission: (() -> Unit) -> Unit,
    coroutineScope: CoroutineScope,
    playbackController: PlaybackController,
    stationSelectionViewModel: StationSelectionViewModel,
    playbackCommandFailedMessage: String,
    statusOverride: MutableState<String?>,
) {
    // The command is handed to the permission callback, so playback starts only if and when
    // that callback invokes it.
    val command = {
        coroutineScope.launch {
            // Invoked with the launched coroutine's own scope as its argument.
            StartPlaybackCommand(
                playbackController = playbackController,
                stationSelectionViewModel = stationSelectionViewModel,
                playbackCommandFailedMessage = playbackCommandFailedMessage,
                statusOverride = statusOverride,
            )(this)
        }
        Unit
    }
    // If the host never invokes the command, nothing starts and no status changes.
    onRequestNotificationPermission(command)
}

internal fun stopPlayback(
    coroutineScope: CoroutineScope,
    playbackController: PlaybackController,
    playbackCommandFailedMessage: String,
    statusOverride: MutableState<String?>,
) {
    // Fire-and-forget: the caller does not wait for the stop, and the Boolean result is discarded.
    coroutineScope.launch {
        runPlaybackCommand(
            fallbackText = playbackCommandFailedMessage,
            statusOverride = statusOverride,
            actionName = "stop",
            command = StopCommand(playbackController),
        )
    }
}

internal fun returnToStations(
    stationSelectionViewModel: StationSelectionViewModel,
    coroutineScope: CoroutineScope,
    playbackController: PlaybackController,
    playbackCommandFailedMessage: String,
    statusOverride: MutableState<String?>,
) {
    // The stop is only launched here, so the station view model returns to the list before the
    // stop finishes, and even if it fails.
    stopPlayback(coroutineScope, playbackController, playbackCommandFailedMessage, statusOverride)
    stationSelectionViewModel.returnToStations()
}

internal fun selectStation(
    stationSelectionViewModel: StationSelectionViewModel,
    onRequestNotificationPermission: (() -> Unit) -> Unit,
    coroutineScope: CoroutineScope,
    playbackController: PlaybackController,
    playbackCommandFailedMessage: String,
    statusOverride: MutableState<String?>,
    station: StationUiState,
) {
    // Playback starts only when the view model reports that the selection was accepted.
    if (
        stationSelectionViewModel.selectStation(
            station,
        )
    ) {
        startPlayback(
            onRequestNotificationPermission,
            coroutineScope,
            playbackController,
            stationSelectionViewModel,
            playbackCommandFailedMessage,
            statusOverride,
        )
    }
}

// Runs one auth-driven playback command under the transition view model's lock: a success
// acknowledges the transition, a failure schedules a bounded retry.
internal suspend fun runAuthPlaybackTransition(
    transitionViewModel: AuthPlaybackTransitionViewModel,
    retryPolicy: AuthPlaybackTransitionRetryPolicy,
    playbackCommandFailedText: String,
    statusOverride: MutableState<String?>,
    authPlaybackRetrySignal: MutableState<Int>,
    transition: AuthPlaybackTransition,
    transitionName: String,
    command: suspend () -> Result<Unit>,
) {
    // The whole attempt, including the retry delay, runs inside `runCommand`.
    transitionViewModel.runCommand {
        if (
            runPlaybackCommand(
                fallbackText = playbackCommandFailedText,
                statusOverride = statusOverride,
                actionName = transitionName,
                command = command,
            )
        ) {
            // Acknowledged before the retry count is reset, and only on success.
            transitionViewModel.acknowledge(
                transition,
            )
            retryPolicy.reset(
                transition,
            )
        } else if (
            retryPolicy.shouldRetryAfterFailure(
                transition,
            )
        ) {
            // Example: the command fails and the policy allows a retry. 500 ms later the signal
            // goes from 0 to 1, the auth effect reruns, and `consume` is asked again. Once the
            // policy refuses, the failure message stays until the next auth change.
            delay(AUTH_PLAYBACK_RETRY_DELAY_MS)
            authPlaybackRetrySignal.value += 1
        }
    }
}

private const val TAG = "OneShotRadioApp"
/**
 * Delay in milliseconds between a failed auth transition and its retry tick.
 */
private const val AUTH_PLAYBACK_RETRY_DELAY_MS = 500L

// Once auth is initialized, the steady signed-in/out label is hidden so the playback status shows instead.
private fun transientStatusLabel(authState: AndroidAuthUiState): String? =
    authState.statusLabel.takeUnless { authState.initialized && it == steadyStatusLabel(authState) }

/**
 * Picks the label that matches the current signed-in flag.
 */
private fun steadyStatusLabel(authState: AndroidAuthUiState): String =
    if (authState.signedIn) AUTH_STATUS_SIGNED_IN else AUTH_STATUS_SIGNED_OUT

/**
 * Compared by exact string equality, so any label differing from these strings counts as transient
 * and is shown.
 */
private const val AUTH_STATUS_SIGNED_IN = "Signed in"
private const val AUTH_STATUS_SIGNED_OUT = "Sign in to listen"
