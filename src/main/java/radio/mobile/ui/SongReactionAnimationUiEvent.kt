/*
 * Carries one reaction emoji to animate, tagged with a sequence number.
 */
package radio.mobile.ui

data class SongReactionAnimationUiEvent(
    val sequence: Long,
    val emoji: String,
)
