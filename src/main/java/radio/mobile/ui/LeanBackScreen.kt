/*
 * Renders the lean-back listening screen as one of three bodies (station index, listening pager or
 * single player page), chosen from the sign-in, listening and station-index flags, over a vertical
 * gradient. Child composables report an artwork seed color through onAccentColor callbacks. The
 * screen stores that color, derives a target palette from it, and animates each palette color
 * toward its target. The animated palette then themes everything inside. The selected listening
 * page is either controlled by the caller or kept locally when no selection callback is supplied.
 */
package radio.mobile.ui

import android.animation.ValueAnimator
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import radio.mobile.app.ListeningPage
import radio.mobile.chat.ChatWebViewState
import radio.mobile.model.MobileConfig
import radio.mobile.selfie.SelfieFeedUiState
import radio.mobile.station.StationUiState
import radio.mobile.ui.pager.LeanBackPager
import radio.mobile.ui.player.ArtworkThemeProbe
import radio.mobile.ui.player.LeanBackPlayerPage
import radio.mobile.ui.station.StationIndexPage
import radio.mobile.web.WebViewCookieStore

@Composable
fun LeanBackScreen(
    state: LeanBackUiState,
    mobileConfig: MobileConfig,
    chatState: ChatWebViewState = ChatWebViewState.signedOut(mobileConfig.baseUrl),
    selfieState: SelfieFeedUiState = SelfieFeedUiState.signedOut(),
    listeningPage: ListeningPage? = null,
    showStationIndex: Boolean = false,
    selectedStation: StationUiState? = null,
    stations: List<StationUiState> = emptyList(),
    onAuthClick: () -> Unit,
    onListenClick: () -> Unit,
    onStopClick: () -> Unit,
    onStationClick: (StationUiState) -> Unit = {},
    onReturnToStationsClick: () -> Unit = {},
    onOpenExternalUrl: (String) -> Unit = {},
    onSelfieRetry: () -> Unit = {},
    onSelfieLoadMore: () -> Unit = {},
    onListeningPageSelected: ((ListeningPage) -> Unit)? = null,
    webViewCookieStore: WebViewCookieStore? = null,
    modifier: Modifier = Modifier
) {
    // Keyed on artworkUri, so the seed resets to null whenever the artwork changes.
    // paletteFor(null) then applies until a child reports a color for the new artwork.
    var artworkSeedColor by remember(state.artworkUri) { mutableStateOf<Color?>(null) }
    // Local page state, starting at Player. It drives currentListeningPage only while the caller
    // passes a null listeningPage.
    var fallbackListeningPage by remember { mutableStateOf(ListeningPage.Player) }
    val currentListeningPage = listeningPage ?: fallbackListeningPage
    // With no external callback, page selections from the pager are written to the local fallback
    // state, so swiping still updates currentListeningPage.
    val selectListeningPage = onListeningPageSelected ?: { page: ListeningPage ->
        fallbackListeningPage = page
    }
    // The pager needs all three conditions. For example, signed in and listening with
    // showStationIndex true shows the index rather than the pager.
    val shouldShowListeningPager = state.signedIn &&
        !showStationIndex &&
        state.listening
    val targetPalette = ArtworkThemeColor.paletteFor(artworkSeedColor)
    // When system animators are disabled, the duration is 0 and every color jumps straight to its
    // target. The same value is handed to the pager as its transition duration.
    val animationDurationMillis = if (ValueAnimator.areAnimatorsEnabled()) 900 else 0
    // The five palette colors animate independently but share one duration, so they move together.
    // A new target arriving mid-animation continues from the current in-between color.
    val accentColor by animateColorAsState(
        targetValue = targetPalette.accent,
        animationSpec = tween(animationDurationMillis),
        label = "lean_back_accent"
    )
    val backgroundTop by animateColorAsState(
        targetValue = targetPalette.backgroundTop,
        animationSpec = tween(animationDurationMillis),
        label = "lean_back_background_top"
    )
    val backgroundMid by animateColorAsState(
        targetValue = targetPalette.backgroundMid,
        animationSpec = tween(animationDurationMillis),
        label = "lean_back_background_mid"
    )
    val backgroundBottom by animateColorAsState(
        targetValue = targetPalette.backgroundBottom,
        animationSpec = tween(animationDurationMillis),
        label = "lean_back_background_bottom"
    )
    val surfaceVariant by animateColorAsState(
        targetValue = targetPalette.surfaceVariant,
        animationSpec = tween(animationDurationMillis),
        label = "lean_back_surface_variant"
    )
    // Rebuilt on each recomposition from the current animated values, so the theme, gradient and
    // children all see the intermediate colors during a transition.
    val animatedPalette = ArtworkThemePalette(
        accent = accentColor,
        backgroundTop = backgroundTop,
        backgroundMid = backgroundMid,
        backgroundBottom = backgroundBottom,
        surfaceVariant = surfaceVariant
    )
    LeanBackTheme(animatedPalette) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            animatedPalette.backgroundTop,
                            animatedPalette.backgroundMid,
                            animatedPalette.backgroundBottom
                        )
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Composed ahead of every branch, so a seed color can arrive whichever body is shown.
            // The visualizer and the player page also write artworkSeedColor, and the latest
            // report wins.
            ArtworkThemeProbe(
                state = state,
                onAccentColor = { artworkSeedColor = it }
            )
            // Drawn before the page content in the same Box, so it sits beneath whichever page
            // follows.
            if (state.listening) {
                WebVisualizerBackground(
                    state = state,
                    palette = animatedPalette,
                    onAccentColor = { artworkSeedColor = it },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Checked before the pager. When signed out, showStationIndex has no effect and the
            // player page is shown instead.
            if (state.signedIn && showStationIndex) {
                StationIndexPage(
                    stations = stations,
                    onStationClick = onStationClick,
                    onAuthClick = onAuthClick,
                    modifier = Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .navigationBarsPadding()
                        .padding(horizontal = 24.dp, vertical = 28.dp)
                        .testTag("station_index")
                )
            } else if (shouldShowListeningPager) {
                LeanBackPager(
                    state = state,
                    chatState = chatState,
                    selfieState = selfieState,
                    selectedPage = currentListeningPage,
                    palette = animatedPalette,
                    chatPalette = targetPalette,
                    transitionDurationMs = animationDurationMillis,
                    onAuthClick = onAuthClick,
                    onListenClick = onListenClick,
                    onStopClick = onStopClick,
                    onOpenExternalUrl = onOpenExternalUrl,
                    onSelfieRetry = onSelfieRetry,
                    onSelfieLoadMore = onSelfieLoadMore,
                    onReturnToStationsClick = onReturnToStationsClick,
                    onPageSelected = selectListeningPage,
                    webViewCookieStore = webViewCookieStore,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Covers every remaining case: signed out, or signed in but not listening with the
                // index hidden. The sign-in flag is passed explicitly alongside the state.
                LeanBackPlayerPage(
                    state = state,
                    onAuthClick = onAuthClick,
                    onListenClick = onListenClick,
                    onStopClick = onStopClick,
                    onAccentColor = { artworkSeedColor = it },
                    selectedStation = selectedStation,
                    onReturnToStationsClick = onReturnToStationsClick,
                    signedIn = state.signedIn,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
