/*
 * Runs three recovery paths against the live playback service in one test. In the first, the main
 * looper jumps 61 seconds with no player progress. In the second, the default network is lost and
 * regained. Both must bring the stream back Live on a new media URI. Ending all server sessions
 * must then sign the app out, delete the stored session, empty the player and show Log in.
 */
package radio.mobile.service

import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.OneShotRadioApplication
import radio.mobile.TestRadio
import radio.mobile.model.ConnectionState
import radio.mobile.model.StreamHealthStatus

@RunWith(RobolectricTestRunner::class)
class RecoveryPathsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun networkLossAndStaleProgressRebuildTheStreamAndARefusedSocketSignsOut() {
        TestRadio.registerMp3Decoder()
        val app = RuntimeEnvironment.getApplication()
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()
        val player = service.session!!.player
        fun stream() = player.currentMediaItem?.localConfiguration?.uri
        // A new URI could be seen before playback has started, so the wait also requires Live
        // health.
        fun rebuiltWithAFreshToken(old: Any?) =
            TestRadio.playUntil { stream().let { it != null && it != old } && service.snapshot.streamHealth == StreamHealthStatus.Live }
        TestRadio.playUntil { service.snapshot.streamHealth == StreamHealthStatus.Live }

        // Robolectric's clock jumps a minute ahead while the player makes no progress: stale.
        var old = stream()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        rebuiltWithAFreshToken(old)

        // The host's part: the system reports the default network lost, then back.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val callbacks = shadowOf(connectivity).networkCallbacks
        // Robolectric's connectivity shadow only keeps the registered callbacks, so the test calls
        // each one itself with the active network.
        callbacks.forEach { it.onLost(network) }
        TestRadio.awaitUntil { service.snapshot.streamHealth == StreamHealthStatus.Reconnecting }
        // The URI is read again once Reconnecting is reported, so the rebuild is compared with the
        // stream in use when the network went away.
        old = stream()
        callbacks.forEach { it.onAvailable(network) }
        rebuiltWithAFreshToken(old)

        // The server ends the session: the socket closes and its reconnect is refused with 401.
        TestRadio.server.endAllSessions()
        TestRadio.playUntil(20_000) { service.snapshot.connection == ConnectionState.SignedOut }
        // A null read for the server's base URL shows that the persisted session was removed, not
        // only the one in memory.
        assertNull(runBlocking { (app as OneShotRadioApplication).sessionStore.read(TestRadio.server.baseUrl) })
        assertEquals(0, player.mediaItemCount)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Log in").fetchSemanticsNodes().isNotEmpty() }
    }
}
