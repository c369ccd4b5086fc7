/*
 * Starts the playback service; as a fun interface, a lambda can implement it.
 */
package radio.mobile.playback

internal fun interface PlaybackServiceStarter {
    fun start()
}
