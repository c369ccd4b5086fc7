/*
 * Feeds raw socket frames to LeanBackRepository and checks the snapshot it folds them into, using
 * a fake RadioSocket that records every sent text. Subscribing sends a subscribe_topics frame and
 * moves to Connecting. Status, queue, token and presence frames then fill the snapshot, while
 * error frames or unreadable ones switch the connection to Error. Each test gets a fresh
 * repository and sent list, since JUnit makes a new instance per test.
 */
package radio.mobile.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import radio.mobile.model.ConnectionState
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.PresenceStatus
import radio.mobile.state.LeanBackReducer

class LeanBackRepositoryTest {
    /**
     * Collects sent frames in order, so sent.last() is the newest frame.
     */
    private val sent = mutableListOf<String>()
    private val repository = LeanBackRepository(
        socket = object : RadioSocket {
            override suspend fun send(text: String) {
                sent += text
            }
        },
    )

    @Test
    fun foldsStatusQueueAndTokenFramesIntoTheSnapshot() = runBlocking {
        repository.subscribeForLeanBack()
        assertEquals(ConnectionState.Connecting, repository.snapshot.value.connection)
        assertTrue(sent.single().contains("\"type\":\"subscribe_topics\""))

        repository.onRawMessage(
            """{"type":"status_connected","total_listeners":3,"listener_peak":7,
               "schedule":{"current":{"dj_name":"Ada","start_time":"10:00","end_time":"11:00"},"upcoming":[]}}""",
        )
        // Items take their id from item_id or id, and their type from item_type or type. The item
        // with no id is left out, so the queue keeps a, b and c in order.
        repository.onRawMessage(
            """{"type":"queue_sync","version":2,"current_item_id":"b","items":[
               {"item_id":"a","item_type":"song","title":"One","duration":180},
               {"id":"b","type":"dj_segment","title":"Two","duration":60},
               {"title":"no id"},
               {"item_id":"c","item_type":"song","title":"Three"}]}""",
        )
        repository.onRawMessage("""{"type":"stream_token","token":"t1"}""")

        val snapshot = repository.snapshot.value
        assertEquals(ConnectionState.Connected, snapshot.connection)
        assertEquals(3, snapshot.totalListeners)
        assertEquals(7, snapshot.listenerPeak)
        assertEquals("Ada", snapshot.djSchedule.current?.djName)
        assertEquals(listOf("a", "b", "c"), snapshot.queue.map { it.itemId })
        // current follows current_item_id b, so next is c, the item after it, and the duration
        // comes from b's own 60.
        assertEquals("b", snapshot.current?.itemId)
        assertEquals(60, snapshot.current?.durationSeconds)
        assertEquals("c", snapshot.next?.itemId)
        assertTrue(snapshot.isPlayable)

        // An empty queue sync drops the old queue, so a later item id has nothing to select.
        repository.onRawMessage("""{"type":"queue_sync","version":3,"items":[]}""")
        assertEquals(null, LeanBackReducer().reduceCurrentItemId(repository.snapshot.value, "a").current)
    }

    @Test
    fun presenceJoinsReplacesAndDropsOfflineListeners() = runBlocking {
        repository.onRawMessage("""{"type":"presence","user_id":1,"display_name":"Kim","status":"online"}""")
        repository.onRawMessage("""{"type":"presence","user_id":2,"display_name":"Lee","status":"online"}""")
        // A second frame for user 1 replaces its first entry and moves it after user 2.
        repository.onRawMessage("""{"type":"presence","user_id":1,"display_name":"Kim","status":"lean_back"}""")
        assertEquals(
            listOf(2 to PresenceStatus.Online, 1 to PresenceStatus.LeanBack),
            repository.snapshot.value.presence.map { it.userId to it.status },
        )

        // An offline frame removes the user, even without a display name.
        repository.onRawMessage("""{"type":"presence","user_id":2,"status":"offline"}""")
        assertEquals(listOf(1), repository.snapshot.value.presence.map { it.userId })

        repository.publishLeanBack(active = true)
        assertTrue(sent.last().contains("\"status\":\"lean_back\""))
        assertEquals(PlaybackIntent.Playing, repository.snapshot.value.playback)
    }

    @Test
    fun serverErrorsAndUnreadableFramesSwitchToError() = runBlocking {
        repository.onRawMessage("""{"type":"error","code":"bad_topic","message":"No such topic"}""")
        assertEquals(ConnectionState.Error, repository.snapshot.value.connection)
        assertEquals(PlaybackIntent.Error, repository.snapshot.value.playback)
        assertEquals("No such topic", repository.snapshot.value.error)

        // A status_connected frame clears the error message.
        repository.onRawMessage("""{"type":"status_connected"}""")
        assertEquals(null, repository.snapshot.value.error)

        // A stream_token frame without a token is unreadable, so it sets Error with a non-blank
        // message.
        repository.onRawMessage("""{"type":"stream_token"}""")
        assertEquals(ConnectionState.Error, repository.snapshot.value.connection)
        assertTrue(repository.snapshot.value.error!!.isNotBlank())
    }
}
