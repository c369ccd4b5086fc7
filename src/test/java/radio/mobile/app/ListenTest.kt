/*
 * Drives the app through TestRadio.listen until the service's player holds a media item, then
 * checks the stream URL and that the service's now-playing title is on screen.
 */
package radio.mobile.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class ListenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun listensToTheStreamWithNowPlayingFromTheServer() {
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()

        val stream = service.session!!.player.currentMediaItem!!.localConfiguration!!.uri.toString()
        // The message argument prints the actual URL when the prefix check fails.
        assertTrue(stream, stream.startsWith("${TestRadio.server.baseUrl}/stream.mp3?token="))
        compose.onNodeWithText(service.snapshot.current!!.title, useUnmergedTree = true).assertExists()
    }
}
