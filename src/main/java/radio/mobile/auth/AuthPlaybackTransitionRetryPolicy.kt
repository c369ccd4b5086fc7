package radio.mobile.auth

/**
 * Bounds how many times each transition may be retried after a failure.
 */
class AuthPlaybackTransitionRetryPolicy(
    private val maxRetries: Int = 3
) {
    private val attempts = mutableMapOf<AuthPlaybackTransition, Int>()

    /**
     * Counts are kept per transition and persist until reset. With maxRetries 3, the first three
     * failures return true and the fourth returns false.
     */
    fun shouldRetryAfterFailure(transition: AuthPlaybackTransition): Boolean {
        val failures = attempts[transition] ?: 0
        if (failures >= maxRetries) return false
        attempts[transition] = failures + 1
        return true
    }

    fun reset(transition: AuthPlaybackTransition) {
        attempts.remove(transition)
    }

    fun resetAll() {
        attempts.clear()
    }
}
