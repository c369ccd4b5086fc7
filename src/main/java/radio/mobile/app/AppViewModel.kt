/*
 * Holds the app's route state in a StateFlow. It keeps a non-Player listening page only while the
 * user is signed in, listening and off the station index.
 */
package radio.mobile.app

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppViewModel @Inject constructor() : ViewModel() {
  private val mutableState = MutableStateFlow(
    AppUiState(
      signedIn = false,
      showStationIndex = false,
      connected = false,
      listening = false,
    ),
  )

  val state: StateFlow<AppUiState> = mutableState.asStateFlow()

  fun updateRouteInputs(
    signedIn: Boolean,
    showStationIndex: Boolean,
    connected: Boolean,
    listening: Boolean,
  ) {
    // Any input that leaves that combination resets the page to Player. For example, stopping
    // playback while on Chat gives Player. update applies the change atomically.
    mutableState.update { current ->
      current.copy(
        signedIn = signedIn,
        showStationIndex = showStationIndex,
        connected = connected,
        listening = listening,
        listeningPage =
          if (signedIn && !showStationIndex && listening) {
            current.listeningPage
          } else {
            ListeningPage.Player
          },
      )
    }
  }

  fun selectListeningPage(page: ListeningPage) {
    // Ignored outside that combination, so a page picked while not listening is dropped rather
    // than stored for later.
    mutableState.update { current ->
      if (current.signedIn && !current.showStationIndex && current.listening) {
        current.copy(listeningPage = page)
      } else {
        current
      }
    }
  }
}
