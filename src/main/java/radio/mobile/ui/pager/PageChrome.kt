/*
 * Compose chrome for a pager: invisible edge strips turn a deliberate horizontal swipe into
 * previous or next callbacks, and a row of tappable dots reports a chosen page index.
 * PageEdgeSwipeZones decides which edges get a strip from currentPage and pageCount and gives each
 * strip its direction test. Each strip totals horizontal and vertical movement over one drag and
 * acts only when the finger lifts. Neither part changes the page itself, so the caller holds the
 * current page and must pass it back in.
 */
package radio.mobile.ui.pager

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.abs

@Composable
fun PageEdgeSwipeZones(
    currentPage: Int,
    pageCount: Int,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 96dp threshold is converted with the current density, so at density 2.0 a swipe must
    // exceed 192px.
    val thresholdPx = with(LocalDensity.current) { 96.dp.toPx() }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // No previous strip on the first page and no next strip on the last; with pageCount 3 and
        // currentPage 2 only the left strip is shown, and with pageCount 1 neither is.
        if (currentPage > 0) PageEdgeSwipeZone(
            alignment = Alignment.CenterStart,
            thresholdPx = thresholdPx,
            shouldTrigger = { drag -> drag > thresholdPx },
            onTrigger = onPrevious,
        )
        // Dragging leftward gives a negative total, so the next test checks below the negative
        // threshold.
        if (currentPage < pageCount - 1) PageEdgeSwipeZone(
            alignment = Alignment.CenterEnd,
            thresholdPx = thresholdPx,
            shouldTrigger = { drag -> drag < -thresholdPx },
            onTrigger = onNext,
        )
    }
}

@Composable
private fun BoxScope.PageEdgeSwipeZone(alignment: Alignment, thresholdPx: Float, shouldTrigger: (Float) -> Boolean, onTrigger: () -> Unit) {
    // Since pointerInput is keyed on the threshold and both lambdas, new values restart the
    // gesture detector.
    Box(Modifier.align(alignment).width(44.dp).fillMaxHeight(0.72f).pointerInput(thresholdPx, shouldTrigger, onTrigger) {
        // Both totals are reset on start and cancel so every drag is judged on its own.
        var drag = 0f
        var verticalDrag = 0f
        // A drag only counts when it is clearly more horizontal than vertical.
        detectHorizontalDragGestures(onDragStart = { drag = 0f; verticalDrag = 0f }, onDragEnd = {
            if (shouldTrigger(drag) && abs(drag) > abs(verticalDrag) * 1.4f) onTrigger()
        }, onDragCancel = { drag = 0f; verticalDrag = 0f }, onHorizontalDrag = { change, amount ->
            drag += amount
            verticalDrag += change.positionChange().y
            if (abs(drag) > abs(verticalDrag) * 1.4f) change.consume()
        })
    })
}

@Composable
fun PageIndicator(currentPage: Int, onPageSelected: (Int) -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.testTag("lean_back_page_indicator"),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Dot indices 0 to 2 are fixed here, whatever page count the swipe zones use.
        PageDot(selected = currentPage == 0, contentDescription = "Show player", onClick = { onPageSelected(0) })
        PageDot(selected = currentPage == 1, contentDescription = "Show chat", onClick = { onPageSelected(1) })
        PageDot(selected = currentPage == 2, contentDescription = "Show DJ selfies", onClick = { onPageSelected(2) })
    }
}

@Composable
private fun PageDot(selected: Boolean, contentDescription: String, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(32.dp).semantics { this.contentDescription = contentDescription },
    ) {
        // The selected dot is drawn larger in the primary colour, and the others in onBackground
        // faded to 42% alpha; the 32dp button keeps a touch area well beyond the dot.
        val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground.copy(alpha = 0.42f)
        Box(Modifier.size(if (selected) 9.dp else 7.dp).clip(CircleShape).background(color))
    }
}
