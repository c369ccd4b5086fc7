/*
 * Declares file-level constants: a lineup slot cap, a visualizer page bundled in app assets, and
 * the accepted song-reaction codes.
 */
package radio.mobile.ui

private const val MAX_LINEUP_SLOTS = 12

private const val LOCAL_VISUALIZER_URL = "file:///android_asset/mobile-visualizer/index.html"

/** Reaction codes accepted for song reactions. */
internal val VALID_SONG_REACTION_CODES = setOf(
    "fire", "heart", "dancer", "mind_blown", "funny",
    "feels", "throwback", "chill", "meh", "wastebasket",
)
