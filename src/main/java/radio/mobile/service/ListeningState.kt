/*
 * States folded by ListeningState.on; Casting carries the device name from the CastLive event.
 */
package radio.mobile.service

sealed interface ListeningState {
    data object Idle : ListeningState
    data object Playing : ListeningState
    data object Paused : ListeningState
    data class Casting(val device: String) : ListeningState
}
