/*
 * Holds a song item's emoji tallies and the user's reaction; defaults are empty.
 */
package radio.mobile.model

data class SongReactionState(
    val itemId: String? = null,
    val reactions: List<SongReactionSummary> = emptyList(),
    val userReaction: String? = null
)
