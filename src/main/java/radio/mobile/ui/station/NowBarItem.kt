package radio.mobile.ui.station

import radio.mobile.station.StationUiState

/** What the persistent bottom bar shows: the station and its display metadata. */
data class NowBarItem(
  val station: StationUiState,
  val title: String,
  val artworkUri: String?,
  val artworkRequestCookie: String?,
  /** True while the station is playing. */
  val playing: Boolean,
  /** Optional one-line status for the bar's subtitle. */
  val status: String? = null,
)
