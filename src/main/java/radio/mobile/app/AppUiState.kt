/*
 * Immutable snapshot of the route inputs plus the selected listening page, which defaults to
 * Player.
 */
package radio.mobile.app

data class AppUiState(
  val signedIn: Boolean,
  val showStationIndex: Boolean,
  val connected: Boolean,
  val listening: Boolean,
  val listeningPage: ListeningPage = ListeningPage.Player,
)
