/*
 * Turns a completed swipe on the now-playing bar into a stop, judged by the swipe state's current
 * value.
 */
package radio.mobile.ui.station

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Commits a swipe on the now-playing bar as a stop: once the bar has left its
 * settled position, a haptic confirms the gesture and [onStop] runs.
 */
fun dismissNowBarStop(
  dismissState: SwipeToDismissBoxState,
  haptics: HapticFeedback,
  onStop: () -> Unit,
) {
  // Both StartToEnd and EndToStart pass this check, so a swipe in either direction stops; a call
  // while Settled does nothing.
  if (dismissState.currentValue != SwipeToDismissBoxValue.Settled) {
    haptics.performHapticFeedback(HapticFeedbackType.GestureThresholdActivate)
    // The haptic runs first, so feedback comes before any work onStop does.
    onStop()
  }
}
