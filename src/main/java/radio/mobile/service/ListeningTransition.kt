/*
 * Result of ListeningState.on: the next state plus the side effects the caller must carry out.
 */
package radio.mobile.service

import radio.mobile.model.PlaybackEndReason

data class ListeningTransition(
    val state: ListeningState,
    /** Whether the cast session is to be ended. */
    val endCastSession: Boolean = false,
    /** Set when a pause or stop ended a listen. */
    val ended: PlaybackEndReason? = null,
)
