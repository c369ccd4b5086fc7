/*
 * Server message carrying an item's updated reaction summaries and the user's own reaction, which
 * may be null.
 */
package radio.mobile.protocol

import radio.mobile.model.SongReactionSummary

data class SongReactionUpdatedMessage(
    val itemId: String,
    val reactions: List<SongReactionSummary>,
    val userReaction: String?,
) : RadioServerMessage {
    override val type: String = "song_reaction_updated"
}
