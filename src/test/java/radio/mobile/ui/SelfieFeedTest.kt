/*
 * Exercises the DJ selfie feed through the app against the test server, and SelfieFeedViewModel on
 * its own. The first test stops the server to get an error with Retry, restarts it, loads and
 * expands the first page, then taps Load More. After ending all sessions, Load More must ask for
 * sign-in. The second test uses repositories whose loads never return and checks that clearing the
 * session yields the signed-out state.
 */
package radio.mobile.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio
import radio.mobile.auth.AuthSession
import radio.mobile.repository.SelfieFeedState
import radio.mobile.selfie.SelfieFeedUiState
import radio.mobile.selfie.SelfieFeedViewModel
import radio.mobile.selfie.SelfieRepositoryFactory
import radio.mobile.selfie.SelfieRepositoryHandle

@RunWith(RobolectricTestRunner::class)
class SelfieFeedTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Passes once at least one node carries the tag, polling for up to 15 seconds.
     */
    private fun waitForTag(tag: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    private fun tapFooter(tag: String) {
        // The footer can lie below the visible list, so the scrollable node is scrolled until the
        // tagged footer is composed, and only then clicked.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
    }

    @Test
    fun feedRetriesAfterAnErrorLoadsMoreAndAsksToSignInWhenTheSessionEnds() {
        TestRadio.listen(compose, TestRadio.launchApp())
        // The first page fails while the server is down; Retry loads it once it is back.
        TestRadio.server.stop()
        compose.onNodeWithContentDescription("Show DJ selfies").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Selfies unavailable").fetchSemanticsNodes().isNotEmpty() }
        TestRadio.server.restart()
        compose.onNodeWithText("Retry").performClick()
        waitForTag("selfie_card")
        compose.onNodeWithText("Selfie #30 with", substring = true).assertExists()
        compose.onAllNodesWithContentDescription("Expand caption").onFirst().performClick()
        compose.onNodeWithContentDescription("Collapse caption").assertExists()

        // Load More asks for the page before the last item shown.
        tapFooter("selfie_load_more")
        compose.waitUntil(15_000) {
            // Scrolling to Selfie #18 throws until a card with that text exists, so runCatching
            // turns each failure into another poll until the next page has loaded.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Selfie #18", substring = true)) }.isSuccess
        }

        TestRadio.server.endAllSessions()
        tapFooter("selfie_load_more")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Sign in to view DJ selfies").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aNewSessionCancelsTheLoadsStillRunning() {
        val pending = object : SelfieRepositoryHandle {
            override val state = MutableStateFlow(SelfieFeedState())
            // Each load suspends until cancelled, so the view model's jobs are still running when
            // the session changes.
            override suspend fun loadInitial() = awaitCancellation()
            override suspend fun refresh(merge: Boolean) = awaitCancellation()
            override suspend fun loadMore() = awaitCancellation()
        }
        val feed = SelfieFeedViewModel(
            TestRadio.config,
            object : SelfieRepositoryFactory {
                override fun create(session: AuthSession) = pending
            },
        )
        feed.setSession(AuthSession(TestRadio.config.baseUrl, "first"))
        feed.activate()
        feed.loadMore()

        // Clearing the session must cancel those jobs and reset the state at once; otherwise a
        // load ending later could overwrite the signed-out state.
        feed.setSession(null)
        assertEquals(SelfieFeedUiState.signedOut(), feed.state.value)
    }
}
