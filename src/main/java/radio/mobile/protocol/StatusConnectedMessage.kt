/*
 * Handshake reply: an optional stream token, listener counts that default to zero, and an optional
 * schedule.
 */
package radio.mobile.protocol

import radio.mobile.model.DjSchedule

data class StatusConnectedMessage(
    val streamToken: String?,
    val totalListeners: Int,
    val listenerPeak: Int,
    val schedule: DjSchedule? = null,
) : RadioServerMessage {
    override val type: String = "status_connected"
}
