/*
 * Pairs one emoji with its reaction count, as listed in SongReactionState.
 */
package radio.mobile.model

data class SongReactionSummary(
    val emoji: String,
    val count: Int
)
