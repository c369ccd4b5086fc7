/*
 * Timing for the item named by itemId; each field defaults to null.
 */
package radio.mobile.model

data class PlaybackTiming(
    val itemId: String? = null,
    val durationSeconds: Double? = null,
    val elapsedSeconds: Double? = null,
    val remainingSeconds: Double? = null,
    val syncTimestampMillis: Long? = null,
)
