/*
 * Holds one process-wide hub: a state flow and a buffered shared flow carry socket status and
 * frames toward the web bridge, and an unlimited channel carries frames back. A socket calls
 * claim, then publishState and emitInbound, reads outbound, and finally calls release. The owner
 * token, compared by identity, turns calls from a replaced socket into no-ops. The bridge only
 * reads the two flows and calls trySend.
 */
package radio.mobile.socket

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide bus between the station socket and [ChatWebViewSocketBridge].
 *
 * The socket that last called [claim] owns the bus; [publishState], [emitInbound],
 * [drainOutbound] and [release] calls bearing any other socket (compared by identity) are ignored.
 *
 * @property connectionState socket connection state, pushed to the WebView.
 * @property inbound raw inbound frames from the owning socket, pushed as `onMessage` events.
 *
 * The outbound [Channel] is unlimited so [trySend] (called synchronously from the WebView Java
 * Bridge thread) never blocks.
 */
object StationSocketBus {
    /**
     * Once 256 frames are buffered, each new emit evicts the oldest, so a stalled collector loses
     * frames rather than blocking emitInbound.
     */
    private const val INBOUND_BUFFER_CAPACITY: Int = 256

    /** Connection state of the station socket. */
    enum class BridgeConnectionState { Disconnected, Connecting, Connected }

    /**
     * Starts Disconnected, so trySend rejects every frame until an owner publishes Connected.
     */
    private val _connectionState = MutableStateFlow(BridgeConnectionState.Disconnected)
    val connectionState: StateFlow<BridgeConnectionState> = _connectionState.asStateFlow()

    /**
     * No replay; up to [INBOUND_BUFFER_CAPACITY] frames are buffered for slow collectors, dropping
     * the oldest on overflow.
     */
    private val _inbound =
        MutableSharedFlow<String>(
            replay = 0,
            extraBufferCapacity = INBOUND_BUFFER_CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val inbound: SharedFlow<String> = _inbound.asSharedFlow()

    /** Token of the socket instance that currently owns the bus. Compared by identity. */
    @Volatile
    private var owner: Any? = null

    private val outboundChannel = Channel<String>(capacity = Channel.UNLIMITED)

    /** Outbound frames queued by [trySend] for the owning socket. */
    internal val outbound: ReceiveChannel<String> = outboundChannel

    /** Makes [socket] the current owner; calls bearing any other socket are ignored from then on. */
    internal fun claim(socket: Any) {
        // Replacing the owner leaves connectionState as the previous socket set it until the new
        // owner publishes.
        owner = socket
    }

    /**
     * Clears the owner, resets [connectionState] to Disconnected and drops queued outbound frames,
     * only when [socket] is still the current owner.
     */
    internal fun release(socket: Any) {
        // A replaced socket releasing late must not clear the bus that a new socket has claimed.
        if (socket !== owner) return
        // The owner is cleared before the reset, so once this line runs, a late publishState from
        // the released socket can no longer overwrite Disconnected.
        owner = null
        _connectionState.value = BridgeConnectionState.Disconnected
        drainQueued()
    }

    /** Publishes [state] only when [socket] matches the current owner. */
    internal fun publishState(state: BridgeConnectionState, socket: Any) {
        // With no owner set, every socket fails this identity check.
        if (socket !== owner) return
        _connectionState.value = state
    }

    /** Emits [raw] to [inbound] only when [socket] is still the current owner. */
    internal fun emitInbound(raw: String, socket: Any) {
        if (socket !== owner) return
        // tryEmit never suspends, and with DROP_OLDEST it always accepts the frame; with no
        // collectors and no replay, the frame is simply lost.
        _inbound.tryEmit(raw)
    }

    /**
     * False unless a socket is connected and the frame was queued. The state read and queue append
     * are not one transaction, so a frame may be queued just as the socket disconnects.
     */
    fun trySend(text: String): Boolean =
        _connectionState.value == BridgeConnectionState.Connected &&
            outboundChannel.trySend(text).isSuccess

    /**
     * Drops queued outbound frames when [socket] is the current owner; [release] also clears the
     * queue.
     */
    internal fun drainOutbound(socket: Any) {
        // A drain from a non-owner is ignored, so it cannot drop frames queued for the current
        // owner.
        if (socket !== owner) return
        drainQueued()
    }

    private fun drainQueued() {
        // A non-suspending loop that empties the channel; it stops at the first failed receive, so
        // frames queued concurrently after that point stay in the channel.
        while (outboundChannel.tryReceive().isSuccess) {}
    }
}
