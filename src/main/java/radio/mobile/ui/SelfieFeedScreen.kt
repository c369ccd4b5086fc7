/*
 * Renders a paged feed of DJ selfie posts from a SelfieFeedUiState, showing a sign-in prompt, a
 * loading skeleton, an error or empty message, or a lazy list of cards. SelfieFeedScreen picks the
 * branch and caps card width by the space available. Each SelfieCard shows the name, a formatted
 * time, an image drawn by SelfieImage and a caption whose expanded state is kept as a set of item
 * ids held by the screen. The list ends with a footer that calls onRetry or onLoadMore depending
 * on state, so the caller owns fetching and paging. Times go through formatTakenAt, which parses
 * takenAt and then the fallback timestamp.
 */
package radio.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.crossfade
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import radio.mobile.selfie.SelfieFeedItemUiState
import radio.mobile.selfie.SelfieFeedUiState
import radio.mobile.ui.components.authenticatedCookie

/**
 * The when below is checked top to bottom, so the auth prompt wins even when items exist. The
 * loading, error and empty branches only apply while items is empty. Once any item is present, the
 * list stays up and the footer reports loading or errors instead.
 */
@Composable
fun SelfieFeedScreen(
    state: SelfieFeedUiState,
    palette: ArtworkThemePalette,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the ids of cards whose captions are expanded. It is remembered without keys, so it
    // lasts across recompositions but resets when the screen leaves composition. Ids of items that
    // drop out of the list stay in the set.
    val expandedCaptions = remember { mutableStateOf(setOf<String>()) }
    // The formatter carries the system zone because java.time cannot format an Instant's month or
    // hour without one. The pattern gives an abbreviated month, an unpadded day and 12-hour time
    // with an AM/PM marker. Locale and zone are read once, on first composition.
    val timeFormatter = remember {
        DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.getDefault())
            .withZone(ZoneId.systemDefault())
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .testTag("selfie_feed_screen"),
    ) {
        // Example: at 800dp wide, cards are capped at 560dp and centred. Below 700dp the cap
        // equals the full width, so widthIn does not constrain the cards.
        val cardMaxWidth = when {
            maxWidth >= 700.dp -> 560.dp
            else -> maxWidth
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = if (maxWidth >= 700.dp) 32.dp else 18.dp),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter,
            ) {
                when {
                    // A sign-in prompt is shown when the user is signed out or auth is required,
                    // whatever the loading or item state. Retry is the only action offered.
                    !state.signedIn || state.authRequired -> {
                        SelfieMessageState(
                            title = "Sign in to view DJ selfies",
                            detail = "Selfies are available inside the unlocked app.",
                            actionLabel = "Retry",
                            onAction = onRetry,
                            modifier = Modifier
                                .widthIn(max = cardMaxWidth)
                                .fillMaxWidth()
                        )
                    }
                    // A refresh that runs while items are already shown keeps the list on screen.
                    // The skeleton only replaces an empty feed.
                    state.loading && state.items.isEmpty() -> {
                        SelfieSkeletonList(cardMaxWidth = cardMaxWidth)
                    }
                    // When items exist, an error does not reach this branch. It shows up as the
                    // footer's Retry button instead.
                    state.errorLabel != null && state.items.isEmpty() -> {
                        SelfieMessageState(
                            title = "Selfies unavailable",
                            detail = state.errorLabel.orEmpty(),
                            actionLabel = "Retry",
                            onAction = onRetry,
                            modifier = Modifier
                                .widthIn(max = cardMaxWidth)
                                .fillMaxWidth()
                        )
                    }
                    // An empty result that loaded without error shows a message with no button,
                    // because neither actionLabel nor onAction is passed.
                    state.loaded && state.items.isEmpty() -> {
                        SelfieMessageState(
                            title = "No selfies yet",
                            detail = "DJs haven't posted any selfies yet.",
                            modifier = Modifier
                                .widthIn(max = cardMaxWidth)
                                .fillMaxWidth()
                        )
                    }
                    else -> {
                        // Also reached when items is empty but no loading, error or loaded flag is
                        // set. The list then holds only the footer.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 22.dp),
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Keying by id keeps each card's remembered state, such as the image
                            // failure flag and the formatted time, with its item when the list
                            // changes. Compose requires these keys to be unique, so duplicate ids
                            // are not allowed.
                            items(
                                items = state.items,
                                key = { item -> item.id },
                            ) { item ->
                                SelfieCard(
                                    item = item,
                                    palette = palette,
                                    formattedTime = remember(item.takenAt, item.timestamp, timeFormatter) {
                                        // Recomputed only when takenAt, timestamp or the formatter
                                        // changes, not on every recomposition.
                                        formatTakenAt(item.takenAt, timeFormatter, item.timestamp)
                                    },
                                    expanded = item.id in expandedCaptions.value,
                                    onToggleCaption = {
                                        expandedCaptions.value =
                                            if (item.id in expandedCaptions.value) {
                                                // A new set is assigned rather than the old one
                                                // being mutated, because mutableStateOf only sees
                                                // reassignment and only that triggers recomposition.
                                                expandedCaptions.value - item.id
                                            } else {
                                                expandedCaptions.value + item.id
                                            }
                                    },
                                    modifier = Modifier
                                        .widthIn(max = cardMaxWidth)
                                        .fillMaxWidth(),
                                )
                            }
                            // The footer is always the last row after every card, so paging status
                            // sits below the content.
                            item {
                                SelfieFeedFooter(
                                    state = state,
                                    onRetry = onRetry,
                                    onLoadMore = onLoadMore,
                                    modifier = Modifier
                                        .widthIn(max = cardMaxWidth)
                                        .fillMaxWidth(),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The card does not keep its own expansion state. The caller passes expanded and flips it through
 * onToggleCaption, so the state survives the card being scrolled away in the lazy list.
 */
@Composable
internal fun SelfieCard(
    item: SelfieFeedItemUiState,
    palette: ArtworkThemePalette,
    formattedTime: String,
    expanded: Boolean,
    onToggleCaption: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape is used for both clip and border, so the border follows the clipped corners.
    val cardShape = RoundedCornerShape(8.dp)
    Column(
        modifier = modifier
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.background.copy(alpha = 0.56f))
            .border(1.dp, palette.accent.copy(alpha = 0.24f), cardShape)
            .padding(12.dp)
            .testTag("selfie_card"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all space left after the time, which keeps its natural
            // width. A long name is cut to one line with an ellipsis.
            Text(
                text = item.djName,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = formattedTime,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }

        SelfieImage(item = item)

        // Captions that are empty or only whitespace are left out entirely, so those cards have no
        // toggle target.
        if (item.caption.isNotBlank()) {
            Text(
                text = item.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggleCaption)
                    .semantics {
                        // Describes the action a tap will perform, not the current state.
                        contentDescription = if (expanded) {
                            "Collapse caption"
                        } else {
                            "Expand caption"
                        }
                    }
                    .testTag("selfie_caption"),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                lineHeight = 18.sp,
                maxLines = if (expanded) Int.MAX_VALUE else 3,
                overflow = if (expanded) TextOverflow.Clip else TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun SelfieImage(item: SelfieFeedItemUiState) {
    // Keyed by id and imageUri, so a changed URI gets a fresh load attempt instead of keeping an
    // earlier failure.
    var failed by remember(item.id, item.imageUri) { mutableStateOf(false) }
    // The box is fixed at 300dp whether the image is loading, loaded or failed, so the card keeps
    // the same height in every case. Loaded images are cropped to fill it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .semantics { contentDescription = "Selfie posted by ${item.djName}" }
            .testTag("selfie_image"),
        contentAlignment = Alignment.Center,
    ) {
        if (!failed) {
            // allowHardware(false) makes Coil decode into software bitmaps. When onError sets
            // failed, AsyncImage leaves composition and the text replaces it. No reload happens
            // until id or imageUri changes.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(item.imageUri)
                    .authenticatedCookie(item.imageRequestCookie)
                    .allowHardware(false)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onError = { failed = true },
            )
        } else {
            Text(
                text = "Image unavailable",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
private fun SelfieFeedFooter(
    state: SelfieFeedUiState,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Checked in order: loadingMore, error, hasMore, loaded. Example: with an error and hasMore
    // both true, Retry is shown rather than Load More. If no flag is set, the footer draws
    // nothing.
    if (state.loadingMore) {
        Row(
            modifier = modifier.padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.size(10.dp))
            Text(
                text = "Loading more",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
    } else if (state.errorLabel != null) {
        OutlinedButton(
            onClick = onRetry,
            modifier = modifier.testTag("selfie_retry"),
        ) {
            Text("Retry")
        }
    } else if (state.hasMore) {
        // This button is the only caller of onLoadMore here. Scrolling to the end does not load
        // the next page by itself.
        Button(
            onClick = onLoadMore,
            modifier = modifier.testTag("selfie_load_more"),
        ) {
            Text("Load More")
        }
    } else if (state.loaded) {
        Text(
            text = "You're all caught up",
            modifier = modifier.padding(vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
    }
}

@Composable
private fun SelfieSkeletonList(cardMaxWidth: Dp) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Draws two placeholder cards laid out like SelfieCard: a name bar at 52% width, a 300dp
        // image block and a caption bar at 86% width.
        repeat(2) {
            Column(
                modifier = Modifier
                    .widthIn(max = cardMaxWidth)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.48f))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.52f)
                        .height(16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(300.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.86f)
                        .height(14.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
            }
        }
    }
}

@Composable
private fun SelfieMessageState(
    title: String,
    detail: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // Modifier order matters here. The first padding is an outer margin outside the clipped
    // background and border, and the last padding insets the content.
    Column(
        modifier = modifier
            .padding(top = 64.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.background.copy(alpha = 0.48f))
            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.22f), RoundedCornerShape(8.dp))
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = detail,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        // The button appears only when both a label and a callback are given. Passing just one of
        // them shows nothing.
        if (actionLabel != null && onAction != null) {
            Button(onClick = onAction) {
                Text(actionLabel)
            }
        }
    }
}

/**
 * Parses takenAt first and falls back to parsing the fallback string. If both fail, the fallback
 * is returned as is. Example: blank takenAt with a fallback of "unknown" returns "unknown".
 */
internal fun formatTakenAt(takenAt: String, formatter: DateTimeFormatter, fallback: String): String {
    val parsed = parseSelfieTakenAt(takenAt) ?: parseSelfieTakenAt(fallback)
    return parsed?.let(formatter::format) ?: fallback
}

/**
 * Returns null for blank input. Otherwise it tries an ISO instant, then an ISO local date-time
 * with no zone, which is read in the system default zone. runCatching swallows each parse failure,
 * so bad input gives null rather than an exception.
 */
private fun parseSelfieTakenAt(value: String): Instant? {
    val trimmed = value.trim()
    if (trimmed.isEmpty()) return null
    return runCatching { Instant.parse(trimmed) }.getOrNull()
        ?: runCatching {
            LocalDateTime.parse(trimmed, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toInstant()
        }.getOrNull()
}
