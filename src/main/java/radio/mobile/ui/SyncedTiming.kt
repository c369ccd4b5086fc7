/*
 * Pairs elapsed and remaining playback seconds, either of which may be unknown.
 */
package radio.mobile.ui

internal data class SyncedTiming(
    val elapsedSeconds: Double?,
    val remainingSeconds: Double?,
)
