/*
 * Marks the current snapshot as reconnecting, broadcasts it, and refreshes the browse root.
 */
package radio.mobile.service

import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.model.ConnectionState

internal fun RadioPlaybackService.publishReconnectingSnapshot() {
    // Any earlier error text is cleared, so a reconnect does not keep showing the last failure.
    snapshot = snapshot.copy(connection = ConnectionState.Reconnecting, error = null)
    RadioPlaybackStateBus.publish(snapshot)
    session?.notifyChildrenChanged(AndroidAutoBrowseTree.ROOT_ID, 1, null)
}
