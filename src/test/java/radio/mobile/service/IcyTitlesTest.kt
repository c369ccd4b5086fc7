/*
 * Plays the live stream through the app's playback service and checks that titles carried inside
 * the stream update the snapshot's timing for the current item. The test waits for a first elapsed
 * value, then for a later one on the current item. It then compares duration, elapsed and
 * remaining time, and looks for the remaining time on the player page.
 */
package radio.mobile.service

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class IcyTitlesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun inStreamTitlesSyncTheCurrentItemAndItsProgress() {
        TestRadio.registerMp3Decoder()
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()
        TestRadio.playUntil { service.snapshot.timing.elapsedSeconds != null }
        val first = service.snapshot.timing.elapsedSeconds!!
        // The stand-in's CMD:TIME titles follow every two seconds of stream.
        TestRadio.playUntil {
            val snapshot = service.snapshot
            // A larger elapsed value than the first reading proves that another in-stream title
            // arrived; the elvis makes a null reading count as no progress, so the wait goes on.
            snapshot.timing.itemId == snapshot.current?.itemId && (snapshot.timing.elapsedSeconds ?: first) > first
        }

        val timing = service.snapshot.timing
        assertEquals(service.snapshot.current!!.durationSeconds!!.toDouble(), timing.durationSeconds!!, 0.11)
        assertEquals(timing.durationSeconds!!, timing.elapsedSeconds!! + timing.remainingSeconds!!, 0.11)
        // The player page shows the time left in the item.
        compose.waitUntil(5_000) {
            val remaining = service.snapshot.timing.remainingSeconds!!.toInt()
            // The label is minus, minutes, then zero-padded seconds, so 125 seconds left is looked
            // for as -2:05.
            compose.onAllNodesWithText("-%d:%02d".format(remaining / 60, remaining % 60)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
