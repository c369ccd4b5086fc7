/*
 * Draws a circular pause tap target that plays a confirm haptic and then calls onPause, with
 * filled choosing the white background and glyph tint and the box never smaller than 48 dp.
 */
package radio.mobile.ui.pager

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import radio.mobile.android.R

/**
 * Pause button. When [filled] is `true` draws a round white surface with a black pause glyph.
 * When `false` draws a plain icon-only tap target in white.
 *
 * @param onPause Callback invoked when the button is tapped.
 * @param modifier Modifier applied to the button root.
 * @param size Bounding box diameter in dp; never smaller than 48 dp.
 * @param filled If `true`, draws a white circular background with a black pause glyph; if `false`, draws only a white pause glyph on the provided [modifier] surface.
 */
@Composable
fun PauseButton(onPause: () -> Unit, modifier: Modifier = Modifier, size: Dp = 48.dp, filled: Boolean = true) {
    val hapticFeedback = LocalHapticFeedback.current

    // Clip precedes background and clickable, so both the white fill and the press ripple stay
    // inside the circle.
    val surfaceModifier = modifier
        .size(size = maxOf(size, 48.dp))
        .clip(shape = CircleShape)
        .then(if (filled) Modifier.background(Color.White) else Modifier)
    // Uses the requested size, not the clamped one: filled with size 40.dp gives an 18 dp glyph in
    // a 48 dp box.
    val glyphSize = if (filled) size * 0.45f else 22.dp
    // Cache the click handler
    val onClick = remember(onPause, hapticFeedback) {
        {
            // Keying remember on onPause and hapticFeedback rebuilds this lambda when either
            // changes, so a tap never reaches a stale callback.
            hapticFeedback.performHapticFeedback(hapticFeedbackType = HapticFeedbackType.Confirm)
            onPause()
        }
    }
    val accessibilityModifier = surfaceModifier
        .clickable(onClick = onClick)
        .semantics {
            // The label sits on the clickable box, which is why the Icon passes a null description
            // and is announced once.
            this.contentDescription = "Pause"
        }
    Box(modifier = accessibilityModifier, contentAlignment = Alignment.Center) {
        Icon(
            painter = painterResource(id = R.drawable.ic_pause),
            contentDescription = null,
            modifier = Modifier.size(size = glyphSize),
            tint = if (filled) Color.Black else Color.White
        )
    }
}
