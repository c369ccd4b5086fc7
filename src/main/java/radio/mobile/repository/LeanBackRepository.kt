/*
 * Holds the lean-back view's state in a StateFlow and connects it to the socket. Outgoing calls
 * send client messages through RadioSocket. Incoming raw text is parsed and folded into the
 * snapshot by the reducer. Every update replaces the whole snapshot with a modified copy.
 */
package radio.mobile.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.PresenceStatus
import radio.mobile.protocol.RadioClientMessages
import radio.mobile.protocol.RadioMessageParser
import radio.mobile.state.LeanBackReducer

class LeanBackRepository(
    private val socket: RadioSocket,
    private val parser: RadioMessageParser = RadioMessageParser(),
    private val reducer: LeanBackReducer = LeanBackReducer(),
) {
    private val mutableSnapshot = MutableStateFlow(LeanBackSnapshot())

    val snapshot: StateFlow<LeanBackSnapshot> = mutableSnapshot.asStateFlow()

    suspend fun subscribeForLeanBack() {
        // Connecting is set before sending, so it stays even if send throws.
        mutableSnapshot.value = mutableSnapshot.value.copy(connection = ConnectionState.Connecting)
        socket.send(
            RadioClientMessages.subscribeTopics(
                listOf("status_connected", "queue_sync", "playback_update", "chat_connected", "presence", "schedule_update"),
            ),
        )
    }

    suspend fun onRawMessage(raw: String) {
        // On parse failure only connection and error change; the fixed text is used when the
        // exception has no message.
        parser.parse(raw)
            .onSuccess { message ->
                mutableSnapshot.value = reducer.reduce(mutableSnapshot.value, message)
            }
            .onFailure { error ->
                mutableSnapshot.value = mutableSnapshot.value.copy(
                    connection = ConnectionState.Error,
                    error = error.message ?: "Protocol parse error",
                )
            }
    }

    /**
     * The playback intent changes only after send returns. True sends LeanBack and sets Playing,
     * while false sends Online and sets Paused.
     */
    suspend fun publishLeanBack(active: Boolean) {
        val presence = if (active) PresenceStatus.LeanBack else PresenceStatus.Online
        socket.send(RadioClientMessages.presenceStatus(presence))
        mutableSnapshot.value = mutableSnapshot.value.copy(
            playback = if (active) PlaybackIntent.Playing else PlaybackIntent.Paused,
        )
    }

    /**
     * Only sends the request and leaves the snapshot untouched.
     */
    suspend fun requestFreshStreamToken() {
        socket.send(RadioClientMessages.requestStreamToken())
    }
}
