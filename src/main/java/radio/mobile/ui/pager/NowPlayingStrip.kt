/*
 * Renders the now-playing footer under the page pager in two forms, and builds the script that
 * drafts a chat message. NowPlayingStrip cross-fades between FullStrip and FoldedStrip on the
 * typing flag. Both forms read the same LeanBackUiState, share Cover and LiveBars, and send taps
 * on the title row to onOpenNow. FullStrip adds the stream-health status, a pause button and a
 * progress line. FoldedStrip replaces those with a scrolling row of ChatShortcut chips that report
 * back through onShortcut, and chatShortcutScript turns a chosen shortcut into JavaScript for the
 * chat page.
 */
package radio.mobile.ui.pager

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import org.json.JSONObject
import radio.mobile.model.StreamHealthStatus
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.components.authenticatedCookie
import radio.mobile.ui.player.rememberSongProgressFraction

/**
 * Durations are in milliseconds. The fade-in and fade-out run at the same time, so a fold switch
 * takes FOLD_MS in total, not twice that.
 */
private const val FOLD_MS = 180
private const val LIVE_BAR_MS = 450
/**
 * Colors are ARGB with alpha in the top byte, so STRIP_BG is slightly see-through while the other
 * colors are opaque.
 */
private val STRIP_BG = Color(0xEB15171C)
private val SUBTLE = Color(0xFFA4A6AD)
private val LIVE_RED = Color(0xFFFF4D55)
private val LIVE_TEXT = Color(0xFFFF6B70)

/**
 * The footer strip below the page pager: a row of cover + "Title · Subtitle" + live
 * bars + pause, over a 2dp progress bar at the bottom edge. Tapping it opens Now.
 *  - Keyboard fold: while [typing] the title row shrinks and one-tap chat shortcuts
 *    appear below it.
 *  - Status takeover: while connecting/reconnecting/offline the subtitle is
 *    REPLACED by the status + attempt count and the live bars step aside.
 */
@Composable
fun NowPlayingStrip(
    state: LeanBackUiState,
    onOpenNow: () -> Unit,
    modifier: Modifier = Modifier,
    onPause: () -> Unit = {},
    typing: Boolean = false,
    onShortcut: (ChatShortcut) -> Unit = {},
    surface: Color = STRIP_BG,
    accent: Color = LIVE_RED,
) {
    // The keyboard fold cross-fades over FOLD_MS in each direction — unless the
    // system "Remove animations" setting is on (ValueAnimator.areAnimatorsEnabled()
    // == false), which collapses it to a snap.
    val foldMs = if (ValueAnimator.areAnimatorsEnabled()) FOLD_MS else 0
    // Only typing is the target state, so other changes to state recompose the current form in
    // place without a cross-fade. During a switch, both forms are composed and drawn together.
    AnimatedContent(
        targetState = typing,
        modifier = modifier,
        transitionSpec = { fadeIn(tween(foldMs)) togetherWith fadeOut(tween(foldMs)) },
        label = "now_playing_strip_fold",
    ) { folded ->
        if (folded) {
            // The folded form takes no accent or onPause, so it has no pause button and no
            // progress line.
            FoldedStrip(state, surface, onOpenNow, onShortcut)
        } else {
            FullStrip(state, surface, accent, onOpenNow, onPause)
        }
    }
}

@Composable
private fun FullStrip(
    state: LeanBackUiState,
    surface: Color,
    accent: Color,
    onOpenNow: () -> Unit,
    onPause: () -> Unit,
) {
    // The status is null for every health value except these three, and null is what lets the
    // subtitle and live bars show.
    val status = when (state.streamHealth) {
        StreamHealthStatus.Connecting -> "Connecting"
        // The count shows only from the second attempt: reconnectAttempt 1 gives "Reconnecting",
        // and 3 gives "Reconnecting (3)".
        StreamHealthStatus.Reconnecting ->
            if (state.reconnectAttempt > 1) "Reconnecting (${state.reconnectAttempt})" else "Reconnecting"
        StreamHealthStatus.Offline -> "Offline · waiting for network"
        else -> null
    }
    // The fraction is passed to fillMaxWidth below, so 0.25 fills a quarter of the strip's width
    // with the accent color.
    val progress = rememberSongProgressFraction(state)
    // The whole Box is the click target and carries the semantics label, so the title row and the
    // progress line open Now together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .background(surface)
            .clickable(onClick = onOpenNow)
            .semantics { contentDescription = "Now playing ${state.title}. Open lean back" }
            .testTag("now_playing_strip"),
    ) {
        // The end padding of 2dp, against 12dp at the start, leaves room for the trailing pause
        // button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(start = 12.dp, top = 4.dp, end = 2.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 30dp cover here against 24dp in the folded row keeps the full strip visibly
            // larger.
            Cover(state, size = 30)
            // The title always comes first in bold. Because the status is checked first, a
            // takeover hides even a non-blank subtitle.
            val text = buildAnnotatedString {
                withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                    append(state.title)
                }
                // The subtitle is dimmed white; a status takeover uses the live color.
                if (status != null) {
                    withStyle(SpanStyle(color = LIVE_TEXT)) { append(" · $status") }
                } else if (state.subtitle.isNotBlank()) {
                    withStyle(SpanStyle(color = Color.White.copy(alpha = 0.70f))) {
                        append(" · ${state.subtitle}")
                    }
                }
            }
            // The weight gives the text all width left after the cover, bars and button, and a
            // long line is cut with an ellipsis on one line.
            Text(
                text,
                modifier = Modifier.weight(1f),
                fontSize = 13.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // During a takeover the subtitle shows the status instead; the
            // live bars would claim liveness we don't have, so they step aside too.
            if (state.listening && status == null) LiveBars()
            // The pause button is shown only while playback has been requested, independent of the
            // stream status.
            if (state.playRequested) {
                PauseButton(onClick = onPause, modifier = Modifier.testTag("strip_pause"), filled = false)
            }
        }
        // The 2dp progress bar at the strip's bottom edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(2.dp)
                .background(Color.White.copy(alpha = 0.08f)),
        ) {
            // The inner Box is drawn over an 8%-white track, so the unfilled part of the line
            // stays faintly visible.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .fillMaxHeight()
                    .background(accent)
                    .testTag("now_playing_strip_progress"),
            )
        }
    }
}

/**
 * The folded form shows no stream status, so during a reconnect it still shows the plain subtitle.
 */
@Composable
private fun FoldedStrip(
    state: LeanBackUiState,
    surface: Color,
    onOpenNow: () -> Unit,
    onShortcut: (ChatShortcut) -> Unit,
) {
    // The bottom padding and the 8dp spacing separate the title row from the shortcut chips under
    // it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(surface)
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // clickable comes before padding, so the 12dp side margins also respond to taps that open
        // Now.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(onClick = onOpenNow)
                .padding(horizontal = 12.dp)
                .testTag("now_playing_strip_folded"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A smaller cover and a single bold "Title · Subtitle" line.
            Cover(state, size = 24)
            // Blank parts are dropped before joining: title "Song" with a blank subtitle gives
            // "Song", and with subtitle "Artist" gives "Song · Artist".
            Text(
                listOf(state.title, state.subtitle).filter { it.isNotBlank() }.joinToString(" · "),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Unlike the full strip, the bars here depend only on listening and are not hidden by
            // a status takeover.
            if (state.listening) LiveBars()
        }
        // The horizontal scroll keeps every chip reachable when they don't fit across the screen.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp)
                .testTag("chat_shortcuts"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip is made per enum entry in declaration order. Its test tag is the lowercased
            // entry name, so Hello becomes chat_shortcut_hello.
            ChatShortcut.entries.forEach { shortcut ->
                Text(
                    shortcut.label,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.08f))
                        .clickable { onShortcut(shortcut) }
                        .padding(horizontal = 12.dp, vertical = 7.dp)
                        .testTag("chat_shortcut_${shortcut.name.lowercase()}"),
                    color = Color(0xFFD4D6DC),
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}

/**
 * size is in dp, and the corner radius is a quarter of it by integer division: 30 gives 7dp and 24
 * gives 6dp.
 */
@Composable
private fun Cover(state: LeanBackUiState, size: Int) {
    // Clipping before the background rounds both the placeholder fill and the image drawn inside.
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size / 4).dp))
            .background(Color.White.copy(alpha = 0.06f)),
    ) {
        // With no artwork URI, only the faint rounded placeholder square is drawn.
        if (state.artworkUri != null) {
            // The builder passes through authenticatedCookie with the artwork cookie before
            // crossfade and build, so the cookie-handled builder is the one that makes the
            // request.
            val request = authenticatedCookie(
                ImageRequest.Builder(LocalContext.current).data(state.artworkUri),
                state.artworkRequestCookie,
            ).crossfade(true).build()
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Three 2dp bars scaleY ping-ponging over LIVE_BAR_MS with staggered delays — the live
 * indicator. Only the vertical scale moves, anchored at the bottom. Under "Remove
 * animations" the bars freeze at a mid scale instead of pulsing. */
@Composable
private fun LiveBars() {
    // This value is read on each composition, so a change to the system setting takes effect at
    // the next recomposition.
    val animate = ValueAnimator.areAnimatorsEnabled()
    val transition = rememberInfiniteTransition(label = "strip_live_bars")
    Row(
        modifier = Modifier.height(10.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Each bar gets its own animated value from the shared transition, so the three run side
        // by side.
        for (i in 0 until 3) {
            // The delay is i * 150ms, so the bars start at 0, 150 and 300ms and rise one after
            // another between 30% and full height.
            val scale by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    tween(LIVE_BAR_MS, delayMillis = i * 150),
                    RepeatMode.Reverse,
                ),
                label = "strip_live_bar_$i",
            )
            // Each bar is laid out at the full 10dp height, and only the drawn layer is scaled.
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .height(10.dp)
                    .graphicsLayer {
                        // The 0.7 scale draws each frozen bar at 7dp.
                        scaleY = if (animate) scale else 0.7f
                        // A pivot of (0.5, 1) keeps each bar's bottom edge fixed, so the bars grow
                        // upward from the row's bottom alignment.
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }
                    .background(LIVE_TEXT),
            )
        }
    }
}

/** The script a chat shortcut runs in the chat page: it finds the radio-chat-composer
 * (searching shadow roots too) and puts the JSON-quoted draft into its wa-textarea —
 * "Hello" greets [djName] when one is given. The user taps Send themselves. Returns
 * whether the composer field was found.
 */
fun chatShortcutScript(shortcut: ChatShortcut, djName: String?): String {
    // The DJ greeting applies only to Hello with a non-blank name; a null or blank name, or any
    // other shortcut, uses the shortcut's own draft.
    val draft = if (shortcut == ChatShortcut.Hello && !djName.isNullOrBlank()) {
        "Hi $djName! "
    } else {
        shortcut.draft
    }
    // JSONObject.quote returns the draft as a double-quoted, escaped literal, so a name containing
    // quotes stays inside the JavaScript string: "Sam" becomes "Hi Sam! " with its quotes.
    val text = JSONObject.quote(draft)
    // find first tries the root itself, then recurses into every open shadow root. The input event
    // bubbles and is composed so that listeners outside the textarea's shadow tree also see the
    // new value.
    return """
        (() => {
          const find = (root) => root.querySelector('radio-chat-composer')
            || [...root.querySelectorAll('*')].map((el) => el.shadowRoot && find(el.shadowRoot)).find(Boolean);
          const composer = find(document);
          if (!composer) return false;
          const field = composer.querySelector('wa-textarea') || composer.shadowRoot?.querySelector('wa-textarea');
          if (!field) return false;
          field.value = $text;
          field.dispatchEvent(new Event('input', { bubbles: true, composed: true }));
          composer.focus?.();
          return true;
        })();
    """.trimIndent()
}
