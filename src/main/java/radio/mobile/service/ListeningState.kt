/*
 * States folded by ListeningState.on; Casting carries the device name from the CastLive event.
 *
 * Folds listening events into the next state and tells the caller whether to end the cast session
 * and which end reason to record. No state is kept here: the caller holds the current
 * ListeningState and replaces it with the returned transition's state.
 */
package radio.mobile.service

import radio.mobile.model.PlaybackEndReason

sealed interface ListeningState {
    data object Idle : ListeningState
    data object Playing : ListeningState
    data object Paused : ListeningState
    data class Casting(val device: String) : ListeningState
}

/**
 * Folds an event over the state. Pure.
 *
 * While casting, a pause or the cast ending moves to [ListeningState.Paused]; a
 * [ListeningEvent.Stop] or [ListeningEvent.Lost] moves to [ListeningState.Idle].
 */
fun ListeningState.on(event: ListeningEvent): ListeningTransition {
    val casting = this is ListeningState.Casting
    return when (event) {
        // From Casting, Play also asks to end the cast, e.g. Casting("tv") + Play gives Playing
        // with endCastSession true.
        ListeningEvent.Play -> ListeningTransition(ListeningState.Playing, endCastSession = casting)
        ListeningEvent.Pause ->
            when (this) {
                ListeningState.Playing, is ListeningState.Casting ->
                    ListeningTransition(
                        ListeningState.Paused,
                        endCastSession = casting,
                        ended = PlaybackEndReason.Pause,
                    )
                // Pausing when not playing changes nothing and sets no flags.
                ListeningState.Idle, ListeningState.Paused -> ListeningTransition(this)
            }
        ListeningEvent.Stop ->
            when (this) {
                ListeningState.Idle -> ListeningTransition(ListeningState.Idle)
                else ->
                    ListeningTransition(
                        ListeningState.Idle,
                        endCastSession = casting,
                        ended = PlaybackEndReason.Stop,
                    )
            }
        is ListeningEvent.CastLive -> ListeningTransition(ListeningState.Casting(event.device))
        ListeningEvent.CastEnded ->
            if (casting) {
                ListeningTransition(ListeningState.Paused, ended = PlaybackEndReason.Pause)
            } else {
                ListeningTransition(this)
            }
        // Lost goes to Idle like Stop but records no end reason.
        ListeningEvent.Lost -> ListeningTransition(ListeningState.Idle, endCastSession = casting)
    }
}

/** The states that must hold a foreground service, and the only ones. */
val ListeningState.needsForeground: Boolean
    get() = this == ListeningState.Playing || this is ListeningState.Casting
