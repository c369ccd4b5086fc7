package radio.mobile.service

import radio.mobile.model.ConnectionState

internal fun RadioPlaybackService.publishErrorSnapshot(error: Throwable) {
    snapshot = snapshot.copy(
        connection = ConnectionState.Error,
        error = error.message ?: "WebSocket connection failed",
    )
    RadioPlaybackStateBus.publish(snapshot)
    session?.notifyChildrenChanged("oneshot_root", 1, null)
}
