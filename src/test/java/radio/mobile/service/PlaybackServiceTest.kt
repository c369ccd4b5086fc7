/*
 * Starts the app and its playback service and checks what the service publishes. That is the
 * RadioPlaybackStateBus snapshot with queue, next item, DJ schedule and presence, the matching
 * text on screen, and the foreground notification. The test then fires the notification's Stop
 * action and hands the resulting start intent to the service by hand. It expects the socket
 * closed, the player emptied, the intent Stopped and foreground ended.
 */
package radio.mobile.service

import android.app.Notification
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.MainActivity
import radio.mobile.TestRadio
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.PresenceStatus

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun publishesTheStationAndAForegroundNotificationWhoseStopEndsPlayback() {
        TestRadio.registerMp3Decoder()
        val controller = TestRadio.listen(compose, TestRadio.launchApp())
        val service = controller.get()
        // Presence and the notification's large icon arrive separately, so the wait needs both
        // before any assertion reads them.
        TestRadio.playUntil {
            RadioPlaybackStateBus.snapshot.value.presence.isNotEmpty() &&
                shadowOf(service).lastForegroundNotification?.getLargeIcon() != null
        }

        val snapshot = RadioPlaybackStateBus.snapshot.value
        // Next must be the queue entry straight after current; for example, with current at index
        // 2, next is compared with index 3.
        assertEquals(snapshot.queue[snapshot.queue.indexOf(snapshot.current) + 1], snapshot.next)
        compose.onNodeWithText(snapshot.next!!.title, useUnmergedTree = true).assertExists()
        val dj = snapshot.djSchedule.current!!
        compose.onAllNodesWithText("${dj.djName} · ${dj.showName}", useUnmergedTree = true).onFirst().assertExists()
        assertEquals(3, snapshot.djSchedule.upcoming.size)
        assertEquals(1, snapshot.totalListeners)
        assertEquals(1, snapshot.listenerPeak)
        assertEquals(PresenceStatus.LeanBack, snapshot.presence.single().status)

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(snapshot.current!!.title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // The host's part: the system starts the service with the Stop action's intent.
        notification.actions.single { it.title == "Stop" }.actionIntent.send()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Sending the PendingIntent only records a started-service intent in Robolectric; the
        // sequence drains those records until null, and the last one goes to onStartCommand with
        // start id 2.
        controller.withIntent(generateSequence { app.nextStartedService }.last()).startCommand(0, 2)
        TestRadio.playUntil { service.activeSocket == null }
        assertEquals(0, service.session!!.player.mediaItemCount)
        assertEquals(PlaybackIntent.Stopped, RadioPlaybackStateBus.snapshot.value.playback)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
