/*
 * Turns horizontal drags on a pager into page scrolls, then settles the pager onto a page when the
 * finger lifts. For each gesture, pageSwipe decides whether the drag is horizontal enough. Once it
 * is, each horizontal delta goes through an unlimited channel to a coroutine running
 * swipeAndSettle, and the release velocity goes through a CompletableDeferred. swipeAndSettle
 * scrolls by the deltas until the channel closes, then waits for the velocity, asks settleTarget
 * for the page and spring-animates there. The coroutine finishes only after the channel is closed
 * and the deferred is completed.
 */
package radio.mobile.ui.pager

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.math.abs

// Spring stiffness of the settle animation.
private const val SETTLE_STIFFNESS = 500f

/**
 * Horizontal swipe between pages.  [steepness] gives, for the current page, how many times more
 * horizontal than vertical a drag must be before it turns the page.  Mostly vertical gestures are
 * left alone and pass through.  On release, a fast fling moves on to the neighbouring page in its
 * direction; a slow or partial drag settles back.
 *
 * The swipe decision and drag run on the [PointerEventPass.Initial] pass, so the gesture is seen
 * before the page's child controls get it.
 */
fun Modifier.pageSwipe(pagerState: PagerState, scope: CoroutineScope, steepness: (Int) -> Float): Modifier =
    pointerInput(pagerState) {
        val slop = viewConfiguration.touchSlop
        val flingPx = 400.dp.toPx()  // velocity counted as an intentional fling
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val tracker = VelocityTracker()
            tracker.addPosition(down.uptimeMillis, down.position)
            var total = Offset.Zero
            var deltas: Channel<Float>? = null
            val release = CompletableDeferred<Float>()
            // Read once per gesture, so the ratio belongs to the page shown at touch-down even if
            // the drag changes currentPage.
            val ratio = steepness(pagerState.currentPage)
            try {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // A missing change means the tracked pointer left the event; the loop ends and
                    // finally settles with zero velocity.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    tracker.addPosition(change.uptimeMillis, change.position)  // see every sample
                    if (!change.pressed) {
                        // The deferred completes only once, so the later complete(0f) in finally
                        // has no effect after a real release.
                        release.complete(tracker.calculateVelocity().x)
                        break
                    }
                    val d = change.positionChange()
                    if (deltas == null) {
                        total += d
                        when {
                            // Example with slop 8 and ratio 2: total (10, 4) starts the swipe,
                            // since 10 > 8 and 10 > 4 × 2; total (10, 6) does neither and keeps
                            // waiting.
                            abs(total.x) > slop && abs(total.x) > abs(total.y) * ratio ->
                                deltas = Channel<Float>(Channel.UNLIMITED).also { ch ->
                                    scope.launch { swipeAndSettle(pagerState, ch, release, flingPx) }
                                }
                            abs(total.y) > slop -> break  // mostly vertical: not ours
                        }
                    }
                    // From the deciding event on, every move is consumed, so children see no drag.
                    // Each delta is sent negated: a finger moving right by 30 px sends -30, which
                    // scrolls toward earlier pages.
                    deltas?.let {
                        change.consume()
                        it.trySend(-d.x)
                    }
                }
            } finally {
                // Always close the channel and unblock the swipe coroutine — even on an abnormal
                // exit — so the `for (delta in ch)` consumer always terminates instead of hanging
                // forever with `release` left outstanding.
                deltas?.close()
                release.complete(0f)
            }
        }
    }

// Drive the drag and fling on the Pager's own scroll machinery: apply each drag delta, wait for
// the release velocity, then spring-animate the scroll to the target page.
private suspend fun swipeAndSettle(pagerState: PagerState, deltas: Channel<Float>, release: CompletableDeferred<Float>, flingPx: Float) =
    pagerState.scroll(MutatePriority.UserInput) {
        // Ends only when the gesture's finally closes the channel.
        for (delta in deltas) scrollBy(delta)
        // currentPage is read after the drag, so the target is relative to wherever the drag left
        // the pager.
        val target = settlePage(pagerState, release.await(), flingPx)
        val pagePx = pagerState.layoutInfo.pageSize + pagerState.layoutInfo.pageSpacing
        // Example: current 3, offset 0.4 and target 4 give 0.6 pages forward; target 3 gives -0.4
        // pages, back to the page start.
        val dest = (target - pagerState.currentPage - pagerState.currentPageOffsetFraction) * pagePx
        var moved = 0f
        // Each frame scrolls only the gap between the animated value and what scrollBy reported as
        // consumed, so a partly consumed frame is made up later.
        animate(initialValue = 0f, targetValue = dest, initialVelocity = 0f, animationSpec = spring(stiffness = SETTLE_STIFFNESS)) { value, _ ->
            moved += scrollBy(value - moved)
        }
    }

// Where the released Pager should settle: a fling faster than flingPx toward the partly shown
// neighbour moves to it; otherwise it stays on the current page.
fun settlePage(pagerState: PagerState, velocityX: Float, flingPx: Float): Int =
    settleTarget(pagerState.currentPage, pagerState.currentPageOffsetFraction, pagerState.pageCount, velocityX, flingPx)

/**
 * velocityX is in px/s, and a negative value means a leftward fling.
 */
fun settleTarget(current: Int, offset: Float, pageCount: Int, velocityX: Float, flingPx: Float): Int {
    val last = pageCount - 1
    val page = when {
        // Example: current 2, offset 0.3, velocity -1500 and flingPx 1000 give page 3. The same
        // fling at offset -0.2 stays on 2.
        velocityX < -flingPx -> if (offset > 0f) current + 1 else current
        velocityX > flingPx -> if (offset < 0f) current - 1 else current
        else -> current
    }
    // pageCount must be at least 1, because coerceIn throws on an empty range.
    return page.coerceIn(0, last)
}
