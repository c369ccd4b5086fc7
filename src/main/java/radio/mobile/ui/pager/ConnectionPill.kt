/*
 * Shows a small overlay pill on the player that reports stream trouble only once it has lasted a
 * while, then briefly confirms recovery. rememberConnectionStatus maps the UI state to a trouble
 * label through connectionTroubleLabel. A keyed coroutine then writes either that label, a
 * temporary recovery label or null into one remembered ConnectionStatus. ConnectionPill only reads
 * that object's label: it animates itself in and out and chooses a spinner or a still dot from the
 * label text. The pill reacts only when it is given the same instance that
 * rememberConnectionStatus returned, because nothing else writes to it.
 */
package radio.mobile.ui.pager

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import radio.mobile.model.StreamHealthStatus
import radio.mobile.ui.LeanBackUiState

/**
 * Time-debounced "something is wrong" overlay for the player. It renders the
 * label held by [ConnectionStatus] and never changes playback.
 *
 * Label mapping (streamHealth -> text, but only while `playRequested == true`
 * — a user-paused station shows nothing):
 *   - Reconnecting, Error -> "Reconnecting…"
 *   - Offline              -> "Offline · waiting for network"
 *   - anything else        -> pill hidden
 *
 * A trouble state only reaches the pill after [CONNECTION_PILL_GRACE_MS].
 * After a shown trouble episode ends the pill shows a "Back live"
 * confirmation and then hides on its own.
 *
 * A11y: the pill is a polite live region. The leading glyph is a spinner
 * while in trouble and a still dot at the "Back live" confirmation. Reduced
 * motion (ValueAnimator scale 0): the spinner stops rotating and the pill
 * and label transitions run with zero duration.
 */
@Composable
fun ConnectionPill(status: ConnectionStatus, modifier: Modifier = Modifier) {
    val label = status.label
    val shape = CircleShape

    // Reduced motion = ValueAnimator.areAnimatorsEnabled() == false (scale 0):
    // animation specs pin to static frames and the label swaps instantly.
    val motionEnabled = ValueAnimator.areAnimatorsEnabled()
    // With animations on, the enter, exit and label transitions each take 200 ms; with the system
    // animator scale at 0 they all take 0 ms.
    val motionMs = if (motionEnabled) PILL_MOTION_MS else 0

    // Retain the last non-null label while the pill fades out so the text
    // does not blank out mid-exit animation.
    val shownLabel = remember { mutableStateOf(label) }
    // This write happens during composition, so shownLabel always holds the newest non-null label.
    // When label turns null, shownLabel keeps the old text for the exit animation.
    if (label != null) {
        shownLabel.value = label
    }
    val visible = label != null

    // The slide offset is half the pill's height upward, so a 30 px tall pill enters from -15 px
    // and leaves towards -15 px.
    val enter = fadeIn(
        animationSpec = tween(durationMillis = motionMs),
    ) + slideInVertically(animationSpec = tween(durationMillis = motionMs)) { full -> -full / 2 }
    val exit = fadeOut(
        animationSpec = tween(durationMillis = motionMs),
    ) + slideOutVertically(animationSpec = tween(durationMillis = motionMs)) { full -> -full / 2 }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enter,
        exit = exit,
    ) {
        Row(
            modifier = Modifier
                .clip(shape)
                .background(Color(0xEE22242B))
                // Light outline keeps the pill's edge readable over bright art.
                .border(width = 1.dp, color = Color.White.copy(alpha = 0.10f), shape = shape)
                .padding(horizontal = 14.dp, vertical = 7.dp)
                // Polite live region so label changes are announced.
                .semantics { liveRegion = LiveRegionMode.Polite }
                .testTag("connection_pill"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The glyph is picked by comparing the label text, so the recovery label must stay
            // identical to the text that rememberConnectionStatus writes.
            if (shownLabel.value == BACK_LIVE_LABEL) {
                // Recovered: the spinner stops and a still dot confirms it.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFFF4D55)),
                )
            } else {
                Spinner()
            }
            // shownLabel can only be null if the pill was first composed with no label. The pill
            // is hidden then, so the empty text is never on screen.
            val text = shownLabel.value ?: ""
            // Keying on the text means only a real change of wording crossfades. For example,
            // "Reconnecting…" changing to "Offline · waiting for network" crossfades, while
            // recomposing with the same text does nothing.
            AnimatedContent(
                targetState = text,
                transitionSpec = {
                    fadeIn(animationSpec = tween(durationMillis = motionMs)) togetherWith
                        fadeOut(animationSpec = tween(durationMillis = motionMs))
                },
                label = "connection_pill_label",
            ) { current ->
                Text(
                    text = current,
                    style = monoCaption,
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * Decorative loading glyph for the pill: a 2 dp translucent ring with a 4 dp
 * white dot at its top, rotating on a linear 0->360 deg tween over
 * [SPINNER_TURN_MS] with RepeatMode.Restart. With animations disabled the
 * rotation stays at 0.
 */
@Composable
private fun Spinner() {
    // The infinite transition keeps running with animations off; only its value is ignored in
    // graphicsLayer, which pins the rotation at 0.
    val motionEnabled = ValueAnimator.areAnimatorsEnabled()
    val rotation by rememberInfiniteTransition(label = "connection_spinner").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = SPINNER_TURN_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "connection_spinner_turn",
    )
    // Layout: a 12 dp box carries the 2 dp ring, and 1 dp of padding keeps the 4 dp dot inside the
    // ring at the top, so rotating the layer moves the dot around the ring.
    Box(
        modifier = Modifier
            .size(12.dp)
            .graphicsLayer { rotationZ = if (motionEnabled) rotation else 0f }
            .border(width = 2.dp, color = Color.White.copy(alpha = 0.30f), shape = CircleShape)
            .padding(1.dp),
    ) {
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(4.dp)
                .clip(CircleShape)
                .background(Color.White),
        )
    }
}

/**
 * How long a trouble state must persist before the pill shows it.
 */
const val CONNECTION_PILL_GRACE_MS = 1_500L

private const val PILL_MOTION_MS = 200
private const val SPINNER_TURN_MS = 900
private const val BACK_LIVE_LABEL = "Back live"
private const val BACK_LIVE_SHOW_MS = 1_800L

/** User-visible trouble label for [state], or null when not playing or not in trouble. */
fun connectionTroubleLabel(state: LeanBackUiState): String? {
    // A paused station never yields a label, whatever its stream health, so pausing during trouble
    // hides the pill through the effect's last branch.
    if (!state.playRequested) return null
    return when (state.streamHealth) {
        // Error is reported as the same "Reconnecting…" text, so moving between these two states
        // shows no change of wording.
        StreamHealthStatus.Reconnecting, StreamHealthStatus.Error -> "Reconnecting…"
        StreamHealthStatus.Offline -> "Offline · waiting for network"
        else -> null
    }
}

/**
 * Drives a [ConnectionStatus] from [state]. A LaunchedEffect keyed on the
 * trouble label and playRequested waits [CONNECTION_PILL_GRACE_MS] before
 * publishing a new trouble label, shows "Back live" for [BACK_LIVE_SHOW_MS]
 * once a published trouble clears while playing, and otherwise clears.
 */
@Composable
fun rememberConnectionStatus(state: LeanBackUiState): ConnectionStatus {
    val status = remember { ConnectionStatus() }
    val troubleLabel = connectionTroubleLabel(state)
    val requested = state.playRequested
    // A change to either key cancels the running coroutine, including a pending delay. That is how
    // the grace window works: trouble that clears within 1,500 ms cancels the effect before it
    // publishes anything.
    LaunchedEffect(troubleLabel, requested) {
        when {
            troubleLabel != null -> {
                // Grace window: a trouble state that recovers quickly never
                // shows the pill.
                if (!status.trouble) delay(CONNECTION_PILL_GRACE_MS)
                status.label = troubleLabel
                status.trouble = true
            }
            // This branch is reached only after a published trouble clears while play is still
            // requested; trouble that never passed the grace window falls through to the silent
            // clear.
            status.trouble && state.playRequested -> {
                // trouble is cleared before the delay. If new trouble arrives during the
                // confirmation, the coroutine is cancelled with "Back live" still set, and the new
                // label appears only after a fresh grace delay.
                status.trouble = false
                status.label = BACK_LIVE_LABEL
                delay(BACK_LIVE_SHOW_MS)
                status.label = null
            }
            else -> {
                // Covers pausing and the case where nothing was ever published: the pill hides at
                // once without the recovery confirmation.
                status.trouble = false
                status.label = null
            }
        }
    }
    return status
}
