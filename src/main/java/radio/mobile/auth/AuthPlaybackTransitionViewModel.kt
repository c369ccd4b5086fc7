/*
 * Passes auth UI states to a coordinator it owns, which turns them into playback transitions and
 * takes acknowledgements, and queues suspend commands behind one mutex so each waits for the
 * previous one.
 */
package radio.mobile.auth

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AuthPlaybackTransitionViewModel @Inject constructor() : ViewModel() {
    private val coordinator = AuthPlaybackTransitionCoordinator()
    private val commandMutex = Mutex()

    fun consume(state: AndroidAuthUiState): AuthPlaybackTransition = coordinator.consume(state)

    fun acknowledge(transition: AuthPlaybackTransition) {
        coordinator.acknowledge(transition)
    }

    // Runs commands one at a time.
    suspend fun runCommand(block: suspend () -> Unit) {
        // The mutex is not reentrant, so a block that calls runCommand again suspends forever.
        commandMutex.withLock {
            block()
        }
    }
}
