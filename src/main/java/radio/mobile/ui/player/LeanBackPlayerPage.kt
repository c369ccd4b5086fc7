/*
 * Builds the player screen from a LeanBackUiState as one scrolling column. The artwork and each DJ
 * image are requested with their session cookies through authenticatedCookie. Only the main
 * artwork is decoded in software and reports its accent colour upward. songProgress turns the
 * duration, elapsed and remaining seconds into the bar fraction and countdown text. DjSchedule
 * picks the slots and DjSlotRow lays out each one.
 */
package radio.mobile.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import coil3.toBitmap
import radio.mobile.android.R
import radio.mobile.model.StreamHealthStatus
import radio.mobile.station.StationUiState
import radio.mobile.ui.ArtworkThemeColor
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.MobileDjSchedule
import radio.mobile.ui.MobileDjSlot
import radio.mobile.ui.components.authenticatedCookie

/**
 * The player page: station header, now playing with its artwork and progress, the next item, the
 * DJ schedule, status and connection labels, and the auth, Listen, Stop and return-to-stations
 * buttons. [selectedStation] only replaces the station header; [signedIn] decides whether the
 * return-to-stations button is offered. The decoded artwork's accent goes to [onAccentColor].
 */
@Composable
fun LeanBackPlayerPage(
    state: LeanBackUiState,
    onAuthClick: () -> Unit,
    onListenClick: () -> Unit,
    onStopClick: () -> Unit,
    onAccentColor: (Color?) -> Unit,
    selectedStation: StationUiState?,
    onReturnToStationsClick: () -> Unit,
    signedIn: Boolean,
    modifier: Modifier = Modifier,
) {
    // verticalScroll comes before the paddings, so the system-bar insets and margins sit inside
    // the scrolled content and move with it.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 28.dp)
            .testTag("lean_back_player_page"),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Station header: with no selected station, or a null value from it, the string resources
        // are shown instead. Each line is cut to one line with an ellipsis.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = selectedStation?.title ?: stringResource(R.string.station_title),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = selectedStation?.subtitle ?: stringResource(R.string.station_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Each successful artwork decode calls onAccentColor; a null URI or a failed load calls
        // nothing.
        PlayerArtwork(
            artworkUri = state.artworkUri,
            artworkRequestCookie = state.artworkRequestCookie,
            onAccentColor = onAccentColor,
        )

        // A blank title, whether empty or only whitespace, shows the empty-state string; the
        // subtitle is shown as given.
        PlayerItem(
            label = stringResource(R.string.now_playing_label),
            title = state.title.ifBlank { stringResource(R.string.now_playing_empty) },
            subtitle = state.subtitle,
            modifier = Modifier.testTag("lean_back_now_playing"),
        )
        // The whole progress row, bar and countdown, is left out while songProgress returns null.
        songProgress(state)?.let { progress ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The lambda form reads the fraction when the bar draws.
                LinearProgressIndicator(
                    progress = { progress.fraction },
                    modifier = Modifier.weight(1f),
                )
                // Countdown text such as "-3:14", built in songProgress.
                Text(
                    text = progress.remainingText,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
        // Same blank fallback as now playing, with its own empty-state string.
        PlayerItem(
            label = stringResource(R.string.next_item_label),
            title = state.nextTitle.ifBlank { stringResource(R.string.next_item_empty) },
            subtitle = state.nextSubtitle,
            modifier = Modifier.testTag("lean_back_next_item"),
        )

        // DjSchedule emits nothing for an empty schedule, so spacedBy adds no gap for it.
        DjSchedule(schedule = state.djSchedule)

        // Connection row, then the status line, kept close by a 4dp gap inside the page's 18dp
        // spacing.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StreamHealthDot(state = state.streamHealth)
                Text(
                    text = state.connectionLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            Text(
                text = state.statusLabel,
                modifier = Modifier.testTag("lean_back_status"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The enabled flags come from state; a disabled button ignores clicks.
            Button(
                onClick = onListenClick,
                enabled = state.listenEnabled,
                modifier = Modifier.testTag("lean_back_listen"),
            ) {
                Text(text = stringResource(R.string.play_button))
            }
            // The stop glyph carries no text, so the label is given as its description.
            Button(
                onClick = onStopClick,
                enabled = state.stopEnabled,
                modifier = Modifier
                    .semantics { contentDescription = state.stopButtonLabel }
                    .testTag("lean_back_stop"),
                content = stopButtonContent,
            )
        }
        // One button serves both actions: the label reflects state.signedIn, and the same
        // onAuthClick runs either way.
        OutlinedButton(
            onClick = onAuthClick,
            modifier = Modifier.testTag("lean_back_auth"),
        ) {
            // The resource is chosen on each composition, so the label switches as soon as
            // state.signedIn changes.
            Text(
                text = stringResource(
                    if (state.signedIn) R.string.logout_button else R.string.login_button,
                ),
            )
        }
        // Visibility reads the signedIn argument, not state.signedIn, so the two can differ.
        if (signedIn) {
            OutlinedButton(
                onClick = onReturnToStationsClick,
                modifier = Modifier.testTag("lean_back_return_to_stations"),
            ) {
                Text(text = "Back to stations")
            }
        }
    }
}

/**
 * A small dot coloured by stream health; the status name is its description.
 */
@Composable
fun StreamHealthDot(state: StreamHealthStatus, modifier: Modifier = Modifier) {
    // The when has no else branch, so it must cover every StreamHealthStatus. Connecting and
    // Reconnecting share one colour, as do Disconnected and Offline.
    val color = when (state) {
        StreamHealthStatus.Live -> Color(0xFF10B981)
        StreamHealthStatus.Connecting, StreamHealthStatus.Reconnecting -> Color(0xFFF59E0B)
        StreamHealthStatus.Error -> Color(0xFFEF4444)
        StreamHealthStatus.Disconnected, StreamHealthStatus.Offline -> Color(0xFF6B7280)
    }
    // The description lowercases the status name, so Reconnecting reads as "Stream reconnecting".
    Box(
        modifier = modifier
            .size(10.dp)
            .clip(CircleShape)
            .background(color)
            .semantics { contentDescription = "Stream ${state.name.lowercase()}" }
            .testTag("stream_health_dot"),
    )
}

/**
 * Square artwork with its request cookie. Hardware bitmaps are off so the decoded image can give
 * its accent colour.
 */
@Composable
private fun PlayerArtwork(
    artworkUri: String?,
    artworkRequestCookie: String?,
    onAccentColor: (Color?) -> Unit,
) {
    // Square and capped at 360dp wide: 300dp of available width gives 300 × 300, while 400dp gives
    // 360 × 360. Clipping before background rounds the dark backdrop too.
    Box(
        modifier = Modifier
            .widthIn(max = 360.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.34f))
            .testTag("lean_back_artwork"),
        contentAlignment = Alignment.Center,
    ) {
        // Without a URI, placeholder text is shown and no request is made.
        if (artworkUri == null) {
            Text(
                text = stringResource(R.string.artwork_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // Crop fills the square, trimming the longer side of a non-square image.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(artworkUri)
                    .authenticatedCookie(artworkRequestCookie)
                    .allowHardware(false)
                    .crossfade(true)
                    .build(),
                contentDescription = stringResource(R.string.artwork_label),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { onAccentColor(ArtworkThemeColor.accentFromBitmap(it.result.image.toBitmap())) },
            )
        }
    }
}

/**
 * A label, a title of up to two lines, then a one-line subtitle, each ellipsized when too long.
 */
@Composable
private fun PlayerItem(label: String, title: String, subtitle: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The current DJ first, then the upcoming ones; nothing when the schedule is empty.
 */
@Composable
private fun DjSchedule(schedule: MobileDjSchedule) {
    // listOfNotNull turns a null current slot into an empty list, leaving only the upcoming slots.
    val slots = listOfNotNull(schedule.current) + schedule.upcoming
    // Returning before the Column emits no node, so the test tag is absent too.
    if (slots.isEmpty()) return
    Column(
        modifier = Modifier.testTag("lean_back_dj_schedule"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // onAir holds for any slot equal to schedule.current under ==, and that bolds its name.
        slots.forEach { slot -> DjSlotRow(slot = slot, onAir = slot == schedule.current) }
    }
}

@Composable
private fun DjSlotRow(slot: MobileDjSlot, onAir: Boolean) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40dp circle whose black backdrop shows while the image loads or when none draws.
        // Hardware bitmaps stay allowed here, since no colour is read from this image.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(slot.imageUri)
                .authenticatedCookie(slot.imageRequestCookie)
                .build(),
            contentDescription = slot.djName,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.Black),
            contentScale = ContentScale.Crop,
        )
        Column {
            // Blank parts are dropped before joining: djName "Nova" with showName "Late Set" reads
            // "Nova · Late Set", and with a blank show name it reads just "Nova".
            Text(
                text = listOf(slot.djName, slot.showName).filter { it.isNotBlank() }.joinToString(" · "),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = if (onAir) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Start and end times are printed as given, joined by an en dash.
            Text(
                text = "${slot.startTime} – ${slot.endTime}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Null until both the duration and the elapsed time are known. Remaining time prefers the
 * reported value: 200 s left gives "-3:20".
 */
private fun songProgress(state: LeanBackUiState): SongProgress? {
    // A missing, zero or negative duration gives null, which also keeps the division below from
    // dividing by zero.
    val duration = state.durationSeconds?.takeIf { it > 0.0 } ?: return null
    val elapsed = state.elapsedSeconds ?: return null
    // Falls back to duration minus elapsed, clamps at zero and truncates. For example, 240 s with
    // 45.7 s elapsed gives 194.3, then 194, then "-3:14".
    val remaining = (state.remainingSeconds ?: (duration - elapsed)).coerceAtLeast(0.0).toInt()
    // The fraction is clamped, so 250 s elapsed of 240 s just fills the bar. Minutes are not
    // capped, so 3725 s reads "-62:05".
    return SongProgress(
        fraction = (elapsed / duration).toFloat().coerceIn(0f, 1f),
        remainingText = "-%d:%02d".format(remaining / 60, remaining % 60),
    )
}
