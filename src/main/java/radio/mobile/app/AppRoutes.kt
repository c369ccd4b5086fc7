/*
 * Three route composables that all render LeanBackScreen and differ only in the state and
 * callbacks they pass. SignedOutRoute passes only the shared lean-back state and the auth, listen
 * and stop actions. StationSelectionRoute adds the station list and turns the station index on.
 * ListeningRoute adds chat, the selfie feed, the listening page and the cookie store. The caller
 * picks the route, and these functions keep no state of their own.
 */
package radio.mobile.app

import androidx.compose.runtime.Composable
import radio.mobile.chat.ChatWebViewState
import radio.mobile.model.MobileConfig
import radio.mobile.selfie.SelfieFeedUiState
import radio.mobile.station.StationSelectionUiState
import radio.mobile.station.StationUiState
import radio.mobile.ui.LeanBackScreen
import radio.mobile.ui.LeanBackUiState
import radio.mobile.web.WebViewCookieStore

/**
 * Passes no station data, so LeanBackScreen uses its defaults for those (the chat state is the
 * signed-out one for mobileConfig's base URL).
 */
@Composable
internal fun SignedOutRoute(
  leanBackState: LeanBackUiState,
  mobileConfig: MobileConfig,
  onAuthClick: () -> Unit,
  onListenClick: () -> Unit,
  onStopClick: () -> Unit,
) {
  LeanBackScreen(
    state = leanBackState,
    mobileConfig = mobileConfig,
    onAuthClick = onAuthClick,
    onListenClick = onListenClick,
    onStopClick = onStopClick,
  )
}

/**
 * Turns the station index on, passes the current selection and list from stationUiState, and wires
 * station picking and the return to stations.
 */
@Composable
internal fun StationSelectionRoute(
  leanBackState: LeanBackUiState,
  mobileConfig: MobileConfig,
  stationUiState: StationSelectionUiState,
  onAuthClick: () -> Unit,
  onListenClick: () -> Unit,
  onStopClick: () -> Unit,
  onStationClick: (StationUiState) -> Unit,
  onReturnToStationsClick: () -> Unit,
) {
  LeanBackScreen(
    state = leanBackState,
    mobileConfig = mobileConfig,
    showStationIndex = true,
    selectedStation = stationUiState.selectedStation,
    stations = stationUiState.stations,
    onAuthClick = onAuthClick,
    onListenClick = onListenClick,
    onStopClick = onStopClick,
    onStationClick = onStationClick,
    onReturnToStationsClick = onReturnToStationsClick,
  )
}

@Composable
internal fun ListeningRoute(
  leanBackState: LeanBackUiState,
  mobileConfig: MobileConfig,
  appState: AppUiState,
  chatWebViewState: ChatWebViewState,
  selfieUiState: SelfieFeedUiState,
  stationUiState: StationSelectionUiState,
  webViewCookieStore: WebViewCookieStore,
  onAuthClick: () -> Unit,
  onListenClick: () -> Unit,
  onStopClick: () -> Unit,
  onReturnToStationsClick: () -> Unit,
  onOpenExternalUrl: (String) -> Unit,
  onSelfieRetry: () -> Unit,
  onSelfieLoadMore: () -> Unit,
  onListeningPageSelected: (ListeningPage) -> Unit,
) {
  // Omits showStationIndex and onStationClick, so LeanBackScreen's defaults apply to them. The
  // page shown comes from appState.listeningPage, which AppViewModel keeps as chosen only while
  // signed in, listening and off the station index.
  LeanBackScreen(
    state = leanBackState,
    mobileConfig = mobileConfig,
    chatState = chatWebViewState,
    selfieState = selfieUiState,
    listeningPage = appState.listeningPage,
    selectedStation = stationUiState.selectedStation,
    stations = stationUiState.stations,
    onAuthClick = onAuthClick,
    onListenClick = onListenClick,
    onStopClick = onStopClick,
    onReturnToStationsClick = onReturnToStationsClick,
    onOpenExternalUrl = onOpenExternalUrl,
    onSelfieRetry = onSelfieRetry,
    onSelfieLoadMore = onSelfieLoadMore,
    onListeningPageSelected = onListeningPageSelected,
    webViewCookieStore = webViewCookieStore,
  )
}
