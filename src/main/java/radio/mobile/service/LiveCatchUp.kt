/*
 * Chooses a speed or a jump from aheadMs; between LOW_MS and HIGH_MS the prior choice holds.
 */
package radio.mobile.service

/**
 * Live catch-up policy: speeds playback up a little while behind the live edge, and jumps
 * forward only when it is too far behind.
 */
object LiveCatchUp {
    const val LOW_MS = 1_200L
    const val HIGH_MS = 2_500L
    const val FAR_MS = 8_000L
    const val JUMP_MS = 60_000L

    const val SAMPLE_MS = 2_000L

    const val RATE = 1.04f
    const val FAR_RATE = 1.08f

    sealed interface Step {
        data class Speed(val speed: Float) : Step
        data object Jump : Step
    }

    /**
     * Checked from the largest threshold down, so 70_000 gives Jump, 10_000 gives 1.08 and 1_000
     * gives 1. At 2_000, any speed above 1 becomes RATE.
     */
    fun step(aheadMs: Long, currentSpeed: Float): Step = when {
        aheadMs > JUMP_MS -> Step.Jump
        aheadMs > FAR_MS -> Step.Speed(FAR_RATE)
        aheadMs > HIGH_MS -> Step.Speed(RATE)
        aheadMs <= LOW_MS -> Step.Speed(1f)
        // Inside the band: leave what we set in place, do not drift it back.
        else -> Step.Speed(if (currentSpeed > 1f) RATE else 1f)
    }
}
