/*
 * Folds server messages and local playback events into a LeanBackSnapshot, returning either a copy
 * or the unchanged input. reduce dispatches on message type and sends queue syncs to reduceQueue.
 * reduceCurrentItemId and reduceTiming realign current, next and timing with the stored queue.
 * reduceTiming calls reduceCurrentItemId whenever incoming timing names an item other than the
 * current one.
 */
package radio.mobile.state

import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.PlaybackTiming
import radio.mobile.model.PresenceStatus
import radio.mobile.protocol.ErrorMessage
import radio.mobile.protocol.PresenceMessage
import radio.mobile.protocol.QueueSyncMessage
import radio.mobile.protocol.RadioServerMessage
import radio.mobile.protocol.ScheduleUpdateMessage
import radio.mobile.protocol.StatusConnectedMessage
import radio.mobile.protocol.StreamTokenMessage

class LeanBackReducer {
    /**
     * A connect status keeps the previous stream token and schedule when the message omits them,
     * but always overwrites both listener counts. Unhandled message types return the snapshot
     * untouched.
     */
    fun reduce(current: LeanBackSnapshot, message: RadioServerMessage): LeanBackSnapshot {
        return when (message) {
            is StatusConnectedMessage -> current.copy(
                connection = ConnectionState.Connected,
                error = null,
                streamToken = message.streamToken ?: current.streamToken,
                totalListeners = message.totalListeners,
                listenerPeak = message.listenerPeak,
                djSchedule = message.schedule ?: current.djSchedule
            )

            is StreamTokenMessage -> current.copy(streamToken = message.token, error = null)
            is QueueSyncMessage -> reduceQueue(current, message)
            is PresenceMessage -> current.copy(
                presence = (current.presence.filterNot { it.userId == message.presence.userId } + message.presence)
                    .filter { it.status != PresenceStatus.Offline }
            )

            is ScheduleUpdateMessage -> current.copy(djSchedule = message.schedule)
            is ErrorMessage -> current.copy(
                connection = ConnectionState.Error,
                playback = PlaybackIntent.Error,
                error = message.message ?: message.code ?: "Unknown backend error"
            )

            else -> current
        }
    }

    /**
     * An empty queue clears current, next and the stored queue. Otherwise an unknown or absent
     * current id selects the first item. Timing survives only if it already belongs to the
     * selected item, and the last item gets a null next.
     */
    private fun reduceQueue(current: LeanBackSnapshot, message: QueueSyncMessage): LeanBackSnapshot {
        // This branch leaves timing and error as they were, unlike the non-empty path, which
        // clears error.
        if (message.items.isEmpty()) {
            return current.copy(
                current = null,
                next = null,
                queue = emptyList()
            )
        }

        // Falls back to the first item when the current id is missing or not in the queue.
        val index = message.currentItemId?.let { id ->
            message.items.indexOfFirst { it.itemId == id }.takeIf { it >= 0 } ?: 0
        } ?: 0

        // With items [a, b, c], an id of "x" gives index 0 (current a, next b), and an id of "c"
        // gives index 2 (current c, next null).
        return current.copy(
            current = message.items.getOrNull(index),
            next = message.items.getOrNull(index + 1),
            queue = message.items,
            timing = if (current.timing.itemId == message.items.getOrNull(index)?.itemId) current.timing else PlaybackTiming(),
            error = null
        )
    }

    /**
     * Moves the selection to an item already known locally. A blank id, or an id not in the queue,
     * returns the input unchanged.
     */
    fun reduceCurrentItemId(current: LeanBackSnapshot, itemId: String): LeanBackSnapshot {
        if (itemId.isBlank()) return current
        // With no stored queue, current and next stand in as a queue of at most two items, and
        // that list is then stored. For example, current a, next b and id b give queue [a, b],
        // current b and next null.
        val queue = current.queue.ifEmpty { listOfNotNull(current.current, current.next) }
        val index = queue.indexOfFirst { it.itemId == itemId }
        if (index < 0) return current
        return current.copy(
            current = queue.getOrNull(index),
            next = queue.getOrNull(index + 1),
            queue = queue,
            timing = if (current.timing.itemId == itemId) current.timing else PlaybackTiming(itemId = itemId),
            error = null
        )
    }

    /**
     * Timing without an itemId is stored without touching the selection. If the item is not in the
     * queue, the selection stays, yet the timing is still replaced.
     */
    fun reduceTiming(current: LeanBackSnapshot, timing: PlaybackTiming): LeanBackSnapshot {
        val itemId = timing.itemId ?: return current.copy(timing = timing)
        val synced = if (current.current?.itemId == itemId) {
            current
        } else {
            reduceCurrentItemId(current, itemId)
        }
        // Replaces whatever timing reduceCurrentItemId set with the incoming one.
        return synced.copy(timing = timing)
    }
}
