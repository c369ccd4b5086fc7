/*
 * Draws the signed-out landing screen from a ShowcaseUiState and three caller-supplied click
 * lambdas. The public composable stacks three layers in one Box: a drifting selfie wall, a
 * vertical dimming gradient, and a column of copy and buttons, with later children drawing over
 * earlier ones. The column hands the listener count to LiveLine, the whole state to DjFaces and
 * each numbered claim to Pitch. When data is missing, each piece either falls back or draws
 * nothing. The wall and DJ faces load their images asynchronously through Coil.
 */
package radio.mobile.ui

import android.animation.ValueAnimator
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import radio.mobile.showcase.ShowcaseUiState

// The signed-out showcase for a logged-out visitor: selfie wall backdrop, pitch,
// live listeners line, DJ faces (when there are DJs), a primary Log in button and
// secondary invite affordances.

internal val PLAY_RED = Color(0xFFE5373F)

/**
 * Number of wall columns; SelfieWall also uses it as the stride when picking a URI for each tile,
 * so changing it changes which selfie lands in which tile, not just the layout.
 */
private const val WALL_COLUMNS = 3

// Selfie tiles per wall column.
private const val WALL_ROWS = 7

// Duration of one drift pass of the ambient wall motion (ms).
private const val WALL_DRIFT_MS = 30_000

/**
 * Stateless: all data arrives in showcase, and the three buttons only invoke the lambdas passed
 * in, so navigation and auth flows stay with the caller.
 */
@Composable
fun SignedOutShowcase(
    showcase: ShowcaseUiState,
    onLogIn: () -> Unit,
    onHaveInvite: () -> Unit,
    onRequestInvite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Wide screens float the copy over the right half; narrow ones dock it at
    // the bottom. The wall fills the whole canvas either way.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF140C08))
            .testTag("signed_out_showcase"),
    ) {
        // maxWidth comes from the constraints given to this BoxWithConstraints, not from the
        // device screen, so a narrow container on a large screen still gets the docked-bottom
        // layout.
        val tablet = maxWidth >= 700.dp

        // Placed first so the wash and copy draw on top of it; with no selfie URIs it draws
        // nothing and only the dark background shows.
        SelfieWall(selfieUris = showcase.selfieUris, modifier = Modifier.fillMaxSize())

        // Dimming wash, darkest toward the bottom, so the copy stays legible
        // over the wall.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x400A0604),
                        0.55f to Color(0xEB0A0604),
                        1f to Color(0xFA0A0604),
                    ),
                ),
        )

        // The status and navigation bar insets are applied before the 22/24dp content padding, so
        // the copy clears the system bars whether it sits at the right-centre or at the bottom.
        Column(
            modifier = Modifier
                .align(if (tablet) Alignment.CenterEnd else Alignment.BottomCenter)
                .fillMaxWidth(if (tablet) 0.5f else 1f)
                // Caps the copy column's width on wide screens.
                .widthIn(max = 520.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 22.dp, vertical = 24.dp),
        ) {
            // Brand row: a 28dp rounded square with a red gradient, followed by the station name.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(Color(0xFFFF6B70), PLAY_RED),
                            ),
                        ),
                )
                Text(
                    text = "OneShot Radio",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(start = 10.dp),
                )
            }
            // The tablet layout is vertically centred, so it gets a larger gap under the brand row
            // than the bottom-docked phone layout.
            Spacer(Modifier.height(if (tablet) 40.dp else 24.dp))
            // The count is nullable; LiveLine chooses between a counted line and a generic live
            // label.
            LiveLine(showcase.listeners)
            Text(
                text = "Radio that takes requests.",
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 33.sp,
                modifier = Modifier.padding(top = 10.dp),
            )
            Column(
                modifier = Modifier.padding(vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The first argument only sets the number shown in the badge; the lead and rest
                // strings are joined with one space inside Pitch.
                Pitch(1, "Ask for anything.", "The DJ finds it in the library and plays it.")
                Pitch(2, "Ask for a vibe.", "“Rainy-day synthwave, 45 minutes” becomes a whole DJ set.")
                Pitch(3, "Hang out.", "Chat with the room, react to songs, catch selfies from the booth.")
            }
            // Emits nothing when there are no DJs, so the Log in button then follows the pitch
            // list directly, separated only by that list's 18dp bottom padding.
            DjFaces(showcase)
            // The clip comes before clickable, so the press ripple stays inside the pill shape.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp)
                    .clip(CircleShape)
                    .background(PLAY_RED)
                    .clickable(onClick = onLogIn)
                    .testTag("lean_back_auth"),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Log in",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            // Secondary invite button: a hairline outline instead of a fill.
            Box(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(CircleShape)
                    .border(1.dp, Color.White.copy(alpha = 0.25f), CircleShape)
                    .clickable(onClick = onHaveInvite)
                    .testTag("signed_out_have_invite"),
                contentAlignment = Alignment.Center,
            ) {
                // The hairline border is drawn only on this button; the label has no fill behind
                // it and sits straight on the dimmed wall.
                Text(
                    text = "I have an invite",
                    color = Color.White,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The 14dp top padding is applied before clickable, so the tappable area covers only
            // the text itself and not the space above it.
            Text(
                text = "Invite-only while we’re small. Ask for one",
                color = Color(0xFFFDBA74),
                fontSize = 13.5.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 14.dp)
                    .clickable(onClick = onRequestInvite)
                    .testTag("signed_out_request_invite"),
            )
        }
    }
}

/**
 * Pulsing-style red dot plus a caption; the dot is static, and only the text depends on the count.
 */
@Composable
private fun LiveLine(listeners: Int?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(CircleShape)
                .background(Color(0xFFFF4D55)),
        )
        // Null, zero and negative counts all show the generic label. A count of 1 uses the
        // singular form, and, for example, 12 gives "12 PEOPLE ARE LISTENING RIGHT NOW".
        val line = if (listeners != null && listeners > 0) {
            if (listeners == 1) "1 PERSON IS LISTENING RIGHT NOW" else "$listeners PEOPLE ARE LISTENING RIGHT NOW"
        } else {
            "LIVE NOW"
        }
        Text(
            text = line,
            color = Color(0xFFFF8A8F),
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.3.sp,
            modifier = Modifier.testTag("signed_out_live_line"),
        )
    }
}

/**
 * One numbered claim: a tinted square badge holding the number, next to a paragraph of text.
 */
@Composable
private fun Pitch(number: Int, lead: String, rest: String) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(PLAY_RED.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = number.toString(),
                color = Color(0xFFFF8A8F),
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // Lead and rest share one Text, so a long line wraps as a single paragraph under itself
        // and not under the badge.
        Text(
            text = "$lead $rest",
            color = Color(0xFFF3ECE7),
            fontSize = 14.sp,
            lineHeight = 19.sp,
        )
    }
}

/** Overlapping faces of up to four DJs plus a "Meet …" line; nothing when there are no DJs. */
@Composable
private fun DjFaces(showcase: ShowcaseUiState) {
    val djs = showcase.djs
    if (djs.isEmpty()) return
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 18.dp)) {
        // At most four faces are shown, each shifted left by 10dp per index (0, -10, -20, -30dp).
        // Offset does not change the space the Row reserves, and later faces draw over earlier
        // ones. The 2dp ring in the screen background colour separates the overlapping circles.
        djs.take(4).forEachIndexed { index, dj ->
            Box(
                modifier = Modifier
                    .offset(x = (-10 * index).dp)
                    .size(38.dp)
                    .clip(CircleShape)
                    .border(2.dp, Color(0xFF140C08), CircleShape)
                    .background(Color(0xFF3A1C0C)),
                contentAlignment = Alignment.TopStart,
            ) {
                // Without an image URI the circle stays a plain brown disc; the name is then not
                // shown in the face at all.
                if (dj.imageUri != null) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(dj.imageUri)
                            .crossfade(true).build(),
                        contentDescription = dj.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
        // Only the first two names are spelled out. For 5 DJs, rest is 3, giving "Meet A, B and 3
        // more"; for 1 or 2 DJs, rest is at most 0 and the plain "Meet …" form is used.
        val names = djs.take(2).joinToString(", ") { it.name }
        val rest = djs.size - 2
        // The offset is -10·(faces−1)+10dp, which keeps a constant 10dp gap after the last visible
        // face. With four faces, the last face is pulled 30dp left and the text 20dp left.
        Text(
            text = if (rest > 0) "Meet $names and $rest more" else "Meet $names",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 13.sp,
            modifier = Modifier.offset(x = (-10 * (djs.take(4).size - 1) + 10).dp),
        )
    }
}

/**
 * The wall that fills the frame: [WALL_COLUMNS] drifting columns of station
 * selfie frames, alternating upward/downward motion. The motion is skipped
 * when animations are globally disabled (static wall).
 */
@Composable
private fun SelfieWall(selfieUris: List<String>, modifier: Modifier = Modifier) {
    // Returning early on an empty list also keeps the modulo in the tile index from dividing by
    // zero.
    if (selfieUris.isEmpty()) return
    // Reads the system-wide animator setting during composition. When it is off, the transition
    // still ticks, but its value is ignored in the layer block below.
    val reduceMotion = !ValueAnimator.areAnimatorsEnabled()
    val transition = rememberInfiniteTransition(label = "selfie_wall")
    // Runs from 0 to 1 over WALL_DRIFT_MS with linear easing, then back from 1 to 0, so the wall
    // glides back and forth without a jump.
    val drift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(WALL_DRIFT_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "selfie_wall_drift",
    )
    // The alpha dims the whole wall as one layer, on top of the gradient wash laid over it.
    Row(
        modifier = modifier
            .padding(6.dp)
            .alpha(0.6f),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each column takes an equal weight of the row width, and its seven 4:5 tiles make it
        // taller than most screens; the parent clips nothing here.
        for (column in 0 until WALL_COLUMNS) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .graphicsLayer {
                        // Even columns drift up, odd ones down, over the same
                        // 140dp; disabled motion settles to a static wall.
                        val travel = 140.dp.toPx() * (if (reduceMotion) 0f else drift)
                        // Even columns move from 0 to −140dp, and odd ones from −140dp to 0, so
                        // neighbours drift in opposite directions. With motion off, the columns
                        // rest at 0 and −140dp as a fixed stagger. Because drift is read inside
                        // the graphicsLayer block, each frame updates only the layer, without
                        // recomposing.
                        translationY = if (column % 2 == 0) -travel else travel - 140.dp.toPx()
                    },
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each column holds WALL_ROWS tiles, 21 in total across three columns; lists
                // shorter than that repeat.
                for (row in 0 until WALL_ROWS) {
                    // The index walks the list row by row across columns. With 5 URIs, column 0
                    // gets indices 0, 3, 1, 4, 2, 0, 3, and column 1 gets 1, 4, 2, 0, 3, 1, 4.
                    val uri = selfieUris[(row * WALL_COLUMNS + column) % selfieUris.size]
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(uri)
                            .crossfade(true).build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(4f / 5f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFF3A1C0C)),
                    )
                }
            }
        }
    }
}
