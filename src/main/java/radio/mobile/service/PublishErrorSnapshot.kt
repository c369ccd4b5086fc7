/*
 * Marks the current snapshot as errored, broadcasts it, and refreshes the browse root.
 */
package radio.mobile.service

import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.model.ConnectionState

internal fun RadioPlaybackService.publishErrorSnapshot(error: Throwable) {
    // If the Throwable has no message, a fixed fallback text is used, so error is never null here.
    snapshot = snapshot.copy(
        connection = ConnectionState.Error,
        error = error.message ?: "WebSocket connection failed",
    )
    // snapshot is reassigned first, so the bus receives the errored state.
    RadioPlaybackStateBus.publish(snapshot)
    session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
}
