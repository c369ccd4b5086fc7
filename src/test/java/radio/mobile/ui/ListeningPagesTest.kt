/*
 * Checks how the listening screen moves between its player, chat and selfie pages through page
 * dots, Back from the selfie feed, edge swipes and the Show player dot. It then pauses and resumes
 * the player. The page indicator must vanish when listening stops and return on resume, with the
 * player page shown first.
 */
package radio.mobile.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class ListeningPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits for Compose to settle before asserting, since each click or swipe switches pages
     * through recomposition.
     */
    private fun shows(tag: String) {
        compose.waitForIdle()
        compose.onNodeWithTag(tag).assertIsDisplayed()
    }

    @Test
    fun dotsSwipesAndBackSwitchPagesWhileListening() {
        val app = TestRadio.launchApp()
        val service = TestRadio.listen(compose, app).get()
        shows("lean_back_player_page")

        compose.onNodeWithContentDescription("Show DJ selfies").performClick()
        shows("selfie_feed_screen")
        (app.get() as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        shows("lean_back_chat_webview_page")
        // The swipe starts 5 pixels inside the left edge and ends at the centre, moving about half
        // the root's width.
        compose.onRoot().performTouchInput { swipeRight(startX = left + 5f, endX = centerX) }
        shows("lean_back_player_page")
        compose.onRoot().performTouchInput { swipeLeft(startX = right - 5f, endX = centerX) }
        shows("lean_back_chat_webview_page")
        compose.onNodeWithContentDescription("Show player").performClick()
        shows("lean_back_player_page")
        compose.onNodeWithTag("lean_back_chat_webview_page").assertIsNotDisplayed()

        // The pages are there only while listening, and listening again starts on the player.
        compose.onNodeWithContentDescription("Show chat").performClick()
        shows("lean_back_chat_webview_page")
        service.session!!.player.pause()
        // Pausing ends listening, so the wait is for every page indicator node to be gone.
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("lean_back_page_indicator").fetchSemanticsNodes().isEmpty() }
        service.session!!.player.play()
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("lean_back_page_indicator").fetchSemanticsNodes().isNotEmpty() }
        shows("lean_back_player_page")
    }
}
