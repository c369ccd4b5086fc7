/*
 * Checks that the playback service reports Reconnecting and then returns to Live on a different
 * media URI when the server drops its audio streams. A collector on RadioPlaybackStateBus records
 * each stream health value it sees, so even a brief Reconnecting can be proved afterwards.
 */
package radio.mobile.service

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio
import radio.mobile.model.StreamHealthStatus

@RunWith(RobolectricTestRunner::class)
class StreamRecoveryTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aDroppedStreamIsRebuiltWithAFreshToken() {
        TestRadio.registerMp3Decoder()
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()
        val player = service.session!!.player
        TestRadio.playUntil { service.snapshot.streamHealth == StreamHealthStatus.Live }
        val health = mutableListOf<StreamHealthStatus>()
        // Dispatchers.Unconfined starts the collector at once, so values are appended as they are
        // emitted; the list also serves as the failure message showing the sequence.
        CoroutineScope(Dispatchers.Unconfined).launch { RadioPlaybackStateBus.snapshot.collect { health += it.streamHealth } }
        val stream = player.currentMediaItem!!.localConfiguration!!.uri

        // The stream ends once the player has played what it holds; recovery asks for a new token.
        TestRadio.server.dropStreams()
        TestRadio.playUntil(40_000) {
            player.currentMediaItem?.localConfiguration?.uri.let { it != null && it != stream } &&
                service.snapshot.streamHealth == StreamHealthStatus.Live
        }
        assertTrue(health.toString(), StreamHealthStatus.Reconnecting in health)
    }
}
