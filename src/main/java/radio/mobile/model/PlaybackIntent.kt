/*
 * The five playback states a snapshot can carry.
 */
package radio.mobile.model

enum class PlaybackIntent { Playing, Paused, Stopped, Buffering, Error }
