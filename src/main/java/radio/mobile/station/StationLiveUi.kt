/*
 * Bundles optional live station details: tracks, DJs and listener count.
 */
package radio.mobile.station

data class StationLiveUi(
    val nowPlaying: TrackUi? = null,
    val upNext: TrackUi? = null,
    val currentDj: DjUi? = null,
    val nextDj: DjUi? = null,
    val listenerCount: Int? = null,
) {
    /**
     * A listener count of zero still makes this true.
     */
    val hasAnything: Boolean
        get() = nowPlaying != null || upNext != null || currentDj != null ||
            nextDj != null || listenerCount != null
}
