/*
 * Shows the listening screen as a horizontal pager of player, chat and selfie pages whose position
 * is set by the caller. Swiping by hand is off. The edge zones, the page indicator and the back
 * button report a target ListeningPage through onPageSelected, and the pager moves only once the
 * caller passes that page back as selectedPage. Back on the first page instead opens a
 * stop-listening dialog, whose confirm leads to onReturnToStationsClick.
 */
package radio.mobile.ui.pager

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import radio.mobile.app.ListeningPage
import radio.mobile.chat.ChatWebViewState
import radio.mobile.selfie.SelfieFeedUiState
import radio.mobile.ui.ArtworkThemePalette
import radio.mobile.ui.ChatWebView
import radio.mobile.ui.LeanBackUiState
import radio.mobile.ui.SelfieFeedScreen
import radio.mobile.ui.components.StopListeningDialog
import radio.mobile.ui.player.LeanBackPlayerPage
import radio.mobile.web.WebViewCookieStore

@Composable
fun LeanBackPager(
    state: LeanBackUiState,
    chatState: ChatWebViewState,
    selfieState: SelfieFeedUiState,
    selectedPage: ListeningPage,
    palette: ArtworkThemePalette,
    chatPalette: ArtworkThemePalette,
    transitionDurationMs: Int,
    onAuthClick: () -> Unit,
    onListenClick: () -> Unit,
    onStopClick: () -> Unit,
    onOpenExternalUrl: (String) -> Unit,
    onSelfieRetry: () -> Unit,
    onSelfieLoadMore: () -> Unit,
    onReturnToStationsClick: () -> Unit,
    onPageSelected: (ListeningPage) -> Unit,
    webViewCookieStore: WebViewCookieStore? = null,
    modifier: Modifier = Modifier,
) {
    // Each page index in the pager is the ordinal of its ListeningPage entry, so pages[index] and
    // page.ordinal convert between the two.
    val pages = ListeningPage.entries
    val pagerState = rememberPagerState(initialPage = selectedPage.ordinal, pageCount = { pages.size })
    var showReturnDialog by remember { mutableStateOf(false) }

    // Keyed on selectedPage, so it reruns each time the caller picks a new page. The check skips
    // an animation when the pager already shows that page, for example on first composition, where
    // initialPage already matches.
    LaunchedEffect(selectedPage) {
        if (pagerState.currentPage != selectedPage.ordinal) {
            pagerState.animateScrollToPage(selectedPage.ordinal)
        }
    }

    // The two back handlers have exclusive enabled conditions, so only one is ever active. From
    // page 2 this selects pages[1], and coerceAtLeast keeps the index from going below 0.
    BackHandler(enabled = pagerState.currentPage > 0) {
        onPageSelected(pages[(pagerState.currentPage - 1).coerceAtLeast(0)])
    }

    // On the first page, back does not leave at once but asks for confirmation through the dialog
    // below.
    BackHandler(enabled = pagerState.currentPage == 0) {
        showReturnDialog = true
    }

    Box(modifier = modifier) {
        // With userScrollEnabled false the pager moves only through the effect above.
        // beyondViewportPageCount 2 keeps pages up to two away from the current one composed, so
        // their state stays alive between page changes.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 2,
            userScrollEnabled = false,
        ) { page ->
            when (page) {
                // A page index with no matching branch renders nothing.
                ListeningPage.Player.ordinal -> {
                    LeanBackPlayerPage(
                        state,
                        onAuthClick,
                        onListenClick,
                        onStopClick,
                        {},
                        null,
                        onReturnToStationsClick,
                        false,
                        Modifier.fillMaxSize(),
                    )
                }
                ListeningPage.Chat.ordinal -> {
                    ChatWebView(
                        state = chatState,
                        onOpenExternalUrl = onOpenExternalUrl,
                        modifier = Modifier.fillMaxSize(),
                        palette = chatPalette,
                        transitionDurationMs = transitionDurationMs,
                        cookieStore = webViewCookieStore,
                    )
                }
                ListeningPage.Selfies.ordinal -> {
                    SelfieFeedScreen(
                        state = selfieState,
                        palette = palette,
                        onRetry = onSelfieRetry,
                        onLoadMore = onSelfieLoadMore,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }

        // Drawn after the pager, so these zones sit above its content. On the last page, onNext
        // clamps with coerceAtMost to lastIndex and reselects the same page, and on page 0
        // onPrevious reselects page 0.
        PageEdgeSwipeZones(
            currentPage = pagerState.currentPage,
            pageCount = pages.size,
            onPrevious = {
                onPageSelected(pages[(pagerState.currentPage - 1).coerceAtLeast(0)])
            },
            onNext = {
                onPageSelected(pages[(pagerState.currentPage + 1).coerceAtMost(pages.lastIndex)])
            },
            modifier = Modifier.fillMaxSize(),
        )

        // Taps give a raw page index, which is mapped back to its ListeningPage before being
        // reported.
        PageIndicator(
            currentPage = pagerState.currentPage,
            onPageSelected = { page -> onPageSelected(pages[page]) },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = 8.dp),
        )

        // Both confirm and dismiss clear the flag so the dialog closes. Only confirm then calls
        // onReturnToStationsClick.
        StopListeningDialog(
            visible = showReturnDialog,
            onConfirm = {
                showReturnDialog = false
                onReturnToStationsClick()
            },
            onDismiss = {
                showReturnDialog = false
            },
        )
    }
}
