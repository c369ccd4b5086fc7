/*
 * Holds the latest LeanBackSnapshot in one process-wide StateFlow starting as SignedOut; the
 * playback service writes it through publish and readers collect snapshot.
 */
package radio.mobile.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import radio.mobile.model.ConnectionState
import radio.mobile.model.LeanBackSnapshot

object RadioPlaybackStateBus {
    private val mutableSnapshot = MutableStateFlow(LeanBackSnapshot(ConnectionState.SignedOut))
    val snapshot: StateFlow<LeanBackSnapshot> = mutableSnapshot.asStateFlow()

    fun publish(snapshot: LeanBackSnapshot) {
        // StateFlow skips values equal to the current one, so publishing an equal snapshot emits
        // nothing new.
        mutableSnapshot.value = snapshot
    }
}
