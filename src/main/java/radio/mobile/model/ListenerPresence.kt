/*
 * One listener's identity and presence status, with a flag marking bots.
 */
package radio.mobile.model

data class ListenerPresence(
    val userId: Int,
    val displayName: String,
    val status: PresenceStatus,
    val isBot: Boolean = false,
)
