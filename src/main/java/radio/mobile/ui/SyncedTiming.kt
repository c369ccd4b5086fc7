package radio.mobile.ui

/**
 * Both values are in seconds, and either may be null.
 */
private data class SyncedTiming(
    val elapsedSeconds: Double?,
    val remainingSeconds: Double?,
)
