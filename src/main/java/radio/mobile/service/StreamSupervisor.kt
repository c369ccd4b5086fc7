/*
 * Keeps one stream connection alive with a state machine of IDLE, CONNECTING, LIVE, WAITING and
 * OFFLINE, driven by injected callbacks and a Scheduler. start begins ticking and launches an
 * attempt. The connect callback reports back through noteData, noteProgress or fail, and the
 * periodic tick turns timeouts, stalls and lost connectivity into failures. Each new attempt,
 * stop, retry or offline transition increments attemptId, so an Attempt can tell through isCurrent
 * whether it has been superseded. Retries always pass through WAITING with at most one retryTimer,
 * and every transition is reported through onStateChange.
 */
package radio.mobile.service

import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * Supervises a stream connection: a health-check loop runs while the supervisor is
 * active, and stalls, timeouts or connection errors replace the current attempt
 * with a scheduled retry.
 */
class StreamSupervisor(
    private val connect: (Attempt) -> Unit,
    private val scheduler: Scheduler,
    private val now: () -> Long,
    private val isOnline: () -> Boolean = { true },
    private val onStateChange: (State, Info) -> Unit = { _, _ -> },
    private val onLiveTick: () -> Unit = {},
    private val random: Random = Random.Default,
    val config: Config = Config(),
    private val log: (String) -> Unit = {},
) {
    enum class State { IDLE, CONNECTING, LIVE, WAITING, OFFLINE }

    data class Config(
        val tickMs: Long = 1_000,
        val dataStallMs: Long = 5_000,
        val progressStallMs: Long = 8_000,
        val attemptTimeoutMs: Long = 8_000,
        val settleMs: Long = 1_000,
        val networkChangeGraceMs: Long = 2_500,
        val backoffMinMs: Long = 1_000,
        val backoffMaxMs: Long = 10_000,
    )

    data class Info(
        val reason: String,
        val previous: State,
        val failures: Int,
        val attempt: Int? = null,
        val delayMs: Long? = null,
        val tookMs: Long? = null,
    )

    // Reads the supervisor's counter on each access, so isCurrent turns false as soon as any later
    // stop, fail, retry or offline transition increments attemptId.
    class Attempt internal constructor(
        val id: Int,
        val reason: String,
        private val currentId: () -> Int,
    ) {
        val isCurrent: Boolean get() = id == currentId()
    }

    interface Cancellable { fun cancel() }

    interface Scheduler {
        fun repeat(periodMs: Long, block: () -> Unit): Cancellable
        fun schedule(delayMs: Long, block: () -> Unit): Cancellable
    }

    var state: State = State.IDLE
        private set
    var attemptId: Int = 0
        private set
    var failures: Int = 0
        private set
    // OFFLINE and WAITING count as active, so calling start in those states does nothing.
    val active: Boolean get() = state != State.IDLE

    private var lastDataAt: Long? = null
    private var lastProgressAt: Long? = null
    private var attemptStartedAt: Long = 0
    private var attemptReason: String = ""
    private var tickTimer: Cancellable? = null
    private var retryTimer: Cancellable? = null

    fun start(reason: String = "start") {
        if (active) return
        failures = 0
        startTicking()
        beginAttempt(reason)
    }

    fun stop() {
        attemptId += 1
        clearRetry()
        stopTicking()
        failures = 0
        setState(State.IDLE, "stop")
    }

    fun noteData() {
        lastDataAt = now()
        maybeGoLive()
    }

    fun noteProgress() {
        lastProgressAt = now()
        maybeGoLive()
    }

    fun fail(reason: String) {
        // Ignored while idle, waiting or offline, so a burst of errors schedules only one retry. A
        // drop from LIVE retries after settleMs without counting a failure. A failure before going
        // live increments failures and uses the growing backoff.
        if (!active || state == State.WAITING || state == State.OFFLINE) return
        attemptId += 1
        val wasLive = state == State.LIVE
        if (!wasLive) failures += 1
        val delay = if (wasLive) config.settleMs else backoffDelay()
        log("$state -> retry in ${delay}ms ($reason)")
        scheduleRetry(delay, reason)
    }

    fun networkChanged(reason: String = "network-change") {
        if (!active) return
        val t = now()
        val data = lastDataAt
        // A LIVE stream that received data within networkChangeGraceMs is left alone. Otherwise
        // the failure count resets and a retry follows after settleMs.
        if (state == State.LIVE && data != null && t - data < config.networkChangeGraceMs) return
        attemptId += 1
        failures = 0
        log("$state -> retry in ${config.settleMs}ms ($reason)")
        scheduleRetry(config.settleMs, reason)
    }

    fun reconnectNow(reason: String) {
        if (!active) return
        attemptId += 1
        failures = 0
        beginAttempt(reason)
    }

    /** Runs one health-check tick immediately. */
    fun check() {
        if (!active) return
        tick()
    }

    internal fun backoffDelay(): Long {
        // With the default config and failures = 3, the exponent is 2 and raw is 4000 ms, and
        // jitter of up to ±20% gives 3200 to 4800 ms. failures = 5 gives 16000 ms, which is capped
        // to 10000. Capping the exponent at 30 keeps the shifted product within Long range.
        val exponent = failures.minus(1).coerceAtLeast(0).coerceAtMost(30)
        val raw = (config.backoffMinMs * (1L shl exponent)).coerceAtMost(config.backoffMaxMs)
        val jitter = raw * 0.2 * (random.nextDouble() * 2.0 - 1.0)
        return max(0L, (raw + jitter).roundToLong())
    }

    private fun beginAttempt(reason: String) {
        clearRetry()
        // When offline, no attempt id is consumed and connect is not called. A later tick leaves
        // OFFLINE through networkChanged("online-detected").
        if (!isOnline()) {
            setState(State.OFFLINE, reason)
            return
        }
        attemptId += 1
        val id = attemptId
        enterConnecting(reason)
        val attempt = Attempt(id, reason) { attemptId }
        try {
            connect(attempt)
        } catch (error: Exception) {
            // An exception counts as a failure only if the attempt is still current, because
            // connect may already have called stop, fail or reconnectNow before throwing.
            if (attempt.isCurrent) {
                log("attempt $id failed: ${error.message}")
                fail("attempt-error")
            }
        }
    }

    private fun enterConnecting(reason: String) {
        attemptStartedAt = now()
        attemptReason = reason
        lastDataAt = null
        lastProgressAt = null
        setState(State.CONNECTING, reason, attempt = failures + 1)
    }

    private fun maybeGoLive() {
        if (state != State.CONNECTING) return
        val data = lastDataAt ?: return
        val progress = lastProgressAt ?: return
        // Both a data and a progress signal must arrive at or after the attempt start before the
        // state becomes LIVE, and going live resets failures.
        if (data < attemptStartedAt || progress < attemptStartedAt) return
        val took = now() - attemptStartedAt
        log("live after ${took}ms ($attemptReason)")
        failures = 0
        setState(State.LIVE, attemptReason, tookMs = took)
    }

    private fun tick() {
        val t = now()
        if (!isOnline()) {
            if (state != State.OFFLINE) {
                // Incrementing attemptId invalidates the running attempt, and clearing the retry
                // stops a scheduled reconnect while connectivity is missing.
                attemptId += 1
                clearRetry()
                setState(State.OFFLINE, "offline")
            }
            return
        }
        when (state) {
            State.OFFLINE -> networkChanged("online-detected")
            State.CONNECTING -> if (t - attemptStartedAt >= config.attemptTimeoutMs) fail("attempt-timeout")
            State.LIVE -> {
                val dataAge = t - (lastDataAt ?: attemptStartedAt)
                // Returning after fail keeps onLiveTick from firing on a tick that has just moved
                // the state to WAITING.
                if (dataAge >= config.dataStallMs) return fail("data-stall ${dataAge}ms")
                val progressAge = t - (lastProgressAt ?: attemptStartedAt)
                if (progressAge >= config.progressStallMs) return fail("progress-stall ${progressAge}ms")
                onLiveTick()
            }
            State.IDLE, State.WAITING -> Unit
        }
    }

    private fun scheduleRetry(delayMs: Long, reason: String) {
        clearRetry()
        setState(State.WAITING, reason, attempt = failures + 1, delayMs = delayMs)
        // The new timer replaces any earlier one, which clearRetry has already cancelled.
        retryTimer = scheduler.schedule(delayMs) {
            retryTimer = null
            // The state check drops the retry if stop, an offline tick or reconnectNow moved the
            // supervisor out of WAITING first.
            if (state == State.WAITING) beginAttempt(reason)
        }
    }

    private fun clearRetry() { retryTimer?.cancel(); retryTimer = null }
    private fun startTicking() {
        // Prevents a second repeating timer, since stop is the only place that clears tickTimer.
        if (tickTimer != null) return
        tickTimer = scheduler.repeat(config.tickMs, ::tick)
    }
    private fun stopTicking() { tickTimer?.cancel(); tickTimer = null }
    private fun setState(next: State, reason: String, attempt: Int? = null, delayMs: Long? = null, tookMs: Long? = null) {
        val previous = state
        state = next
        // Info carries the failure count as it stands after any reset or increment made before
        // this call.
        onStateChange(next, Info(reason, previous, failures, attempt, delayMs, tookMs))
    }
}
