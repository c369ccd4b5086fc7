package radio.mobile.ui.station

import radio.mobile.station.StationEntryError
import radio.mobile.station.StationUiState

/**
 * Picker status chrome grouped into one value so the screen signature stays short.
 */
data class PickerStatus(
  /** Station whose entry is in flight. */
  val pendingStationId: String? = null,
  /** Station whose listening was paused — offers resume. */
  val pausedStation: StationUiState? = null,
  /** Last entry failure — offers a retry action. */
  val entryError: StationEntryError? = null,
  /** True while the device is offline. */
  val offline: Boolean = false,
  val onResumePaused: () -> Unit = {},
  val onDismissPaused: () -> Unit = {},
  /** Retry the station whose entry failed. */
  val onRetryEntry: (StationUiState) -> Unit = {},
  val onDismissEntryError: () -> Unit = {},
  /** Persistent now-playing bar. */
  val nowPlaying: NowBarItem? = null,
  val onOpenNow: () -> Unit = {},
  val onPauseNow: () -> Unit = {},
  val onStopNow: () -> Unit = {},
  /** Pull-to-refresh on the station list. */
  val refreshing: Boolean = false,
  val onRefresh: () -> Unit = {},
)
