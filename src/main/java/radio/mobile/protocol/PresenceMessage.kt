/*
 * Carries one listener's presence, parsed from the top-level fields of a presence frame.
 */
package radio.mobile.protocol

import radio.mobile.model.ListenerPresence

data class PresenceMessage(
    val presence: ListenerPresence,
) : RadioServerMessage {
    override val type: String = "presence"
}
