/*
 * Builds the fixed browse nodes an Android Auto client sees. There is a browsable root, and under
 * it either one live-station node filled from a LeanBackSnapshot or a sign-in prompt. Node IDs are
 * constants, so resolveMediaId can rebuild a node from its ID alone.
 */
package radio.mobile.auto

import radio.mobile.model.LeanBackSnapshot
import radio.mobile.playback.StationArtworkResolver

object AndroidAutoBrowseTree {
    const val ROOT_ID = "oneshot_root"
    const val LIVE_STATION_ID = "oneshot_live_station"
    const val SIGN_IN_REQUIRED_ID = "oneshot_sign_in_required"

    fun root(): AutoMediaNode =
        AutoMediaNode(
            id = ROOT_ID,
            title = "OneShot Radio",
            subtitle = "Live lean-back radio",
            browsable = true,
        )

    fun children(
        snapshot: LeanBackSnapshot,
        signedIn: Boolean = true,
    ): List<AutoMediaNode> =
        if (signedIn) {
            // Playability follows the snapshot, so a signed-in user can still see a station entry
            // that is not playable.
            listOf(liveStation(snapshot, playable = snapshot.isPlayable))
        } else {
            listOf(signInRequired())
        }

    fun liveStation(
        snapshot: LeanBackSnapshot,
        playable: Boolean = true,
    ): AutoMediaNode {
        val current = snapshot.current
        return AutoMediaNode(
            id = LIVE_STATION_ID,
            title = current?.title?.ifBlank { null } ?: "OneShot Radio",
            subtitle = current?.artist?.ifBlank { null } ?: "Live radio",
            artworkUri = current?.let { StationArtworkResolver.path(it) },
            playable = playable,
        )
    }

    fun signInRequired(): AutoMediaNode =
        AutoMediaNode(
            id = SIGN_IN_REQUIRED_ID,
            title = "Sign in required",
            subtitle = "Open OneShot Radio on your phone",
        )

    fun resolveMediaId(mediaId: String): AutoMediaNode? =
        when (mediaId) {
            ROOT_ID -> root()
            // Resolved without a live snapshot, so only the fallback metadata is shown.
            LIVE_STATION_ID -> liveStation(LeanBackSnapshot())
            SIGN_IN_REQUIRED_ID -> signInRequired()
            else -> null
        }
}
