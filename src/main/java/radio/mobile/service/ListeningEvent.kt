/*
 * Inputs to the listening state machine: playback controls, a cast starting on a named device, the
 * cast ending, or loss.
 */
package radio.mobile.service

sealed interface ListeningEvent {
    data object Play : ListeningEvent
    data object Pause : ListeningEvent
    data object Stop : ListeningEvent
    data class CastLive(val device: String) : ListeningEvent
    data object CastEnded : ListeningEvent
    data object Lost : ListeningEvent
}
