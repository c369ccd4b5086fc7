/*
 * Pairs an emoji with a song item to animate; sequence defaults to zero.
 */
package radio.mobile.model

data class SongReactionAnimationEvent(
    val sequence: Long = 0L,
    val itemId: String,
    val emoji: String
)
