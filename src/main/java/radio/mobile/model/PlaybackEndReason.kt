/*
 * Names the two ways playback can end: pausing or stopping.
 */
package radio.mobile.model

enum class PlaybackEndReason {
    Pause,
    Stop
}
