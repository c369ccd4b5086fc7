package radio.mobile.service

import kotlin.random.Random

/**
 * Backoff with jitter for recovering the stream after transient drops:
 * each call advances through the schedule up to its last step and returns a
 * random delay between [MIN_DELAY_MS] and the current step.
 */
class StreamRecoveryBackoff(
    private val scheduleMillis: LongArray = STREAM_SCHEDULE_MS,
    private val random: Random = Random.Default,
) {

    private var attemptIndex = 0
    private var lastNetworkResetElapsedMillis: Long? = null

    fun nextDelayMillis(): Long {
        val base = scheduleMillis[attemptIndex]
        if (attemptIndex < scheduleMillis.lastIndex) {
            attemptIndex++
        }
        return random.nextLong(from = MIN_DELAY_MS, until = base + 1)
    }

    fun reset() {
        attemptIndex = 0
    }

    /** Restarts the schedule at most once every [NETWORK_RESET_COOLDOWN_MS]. */
    fun resetForNetworkAvailable(nowElapsedMillis: Long) {
        val lastReset = lastNetworkResetElapsedMillis
        if (lastReset != null && nowElapsedMillis - lastReset < NETWORK_RESET_COOLDOWN_MS) {
            return
        }
        lastNetworkResetElapsedMillis = nowElapsedMillis
        reset()
    }

    companion object {
        val STREAM_SCHEDULE_MS: LongArray = longArrayOf(
            1_000L,
            2_000L,
            5_000L,
            10_000L,
            20_000L,
            30_000L,
        )

        val SOCKET_SCHEDULE_MS: LongArray = longArrayOf(
            1_000L,
            5_000L,
            10_000L,
            20_000L,
            30_000L,
        )

        const val MIN_DELAY_MS: Long = 250L
        const val NETWORK_RESET_COOLDOWN_MS: Long = 30_000L
    }
}
