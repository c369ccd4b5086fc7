/*
 * Checks both ways of stopping. Back on the player page, once confirmed, returns to the station
 * list and empties the player. Tapping the station title plays again under a foreground
 * notification. That notification's single action is the stop intent, which is also its delete
 * intent. Delivering that intent stops playback and clears "Listening".
 */
package radio.mobile.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import radio.mobile.TestRadio
import radio.mobile.model.PlaybackIntent

@RunWith(RobolectricTestRunner::class)
class StopAndReturnTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun backStopsAndReturnsToTheStationsWhoseTitleStartsAgainAndTheNotificationStops() {
        val app = TestRadio.launchApp()
        val controller = TestRadio.listen(compose, app)
        val service = controller.get()
        compose.onNodeWithTag("lean_back_page_indicator").assertExists()

        (app.get() as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Back opens a confirmation, and this button confirms stopping.
        compose.onNodeWithText("停止收听").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("station_index").fetchSemanticsNodes().isNotEmpty() }
        TestRadio.awaitUntil { service.snapshot.playback == PlaybackIntent.Stopped }
        assertEquals(0, service.session!!.player.mediaItemCount)

        compose.onNodeWithTag("station_title").performClick()
        compose.waitForIdle()
        // Robolectric does not run the start the app requested, so the test delivers a second
        // start command to the same service.
        controller.startCommand(0, 2)
        TestRadio.awaitUntil { shadowOf(service).lastForegroundNotification != null }
        val notification = shadowOf(service).lastForegroundNotification
        val stop = notification.actions.single().actionIntent
        // Swiping the notification away sends the same stop intent as its button.
        assertEquals(stop, notification.deleteIntent)

        // Replays the stop action's wrapped intent as the third start command.
        controller.withIntent(shadowOf(stop).savedIntent).startCommand(0, 3)
        TestRadio.awaitUntil { service.snapshot.playback == PlaybackIntent.Stopped }
        assertEquals(0, service.session!!.player.mediaItemCount)
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Listening").fetchSemanticsNodes().isEmpty() }
    }
}
