/*
 * Turns play, stop, auth-refresh and sign-out requests into commands: each one first starts the
 * playback service, then sends the command through the sink, and reports any other failure as a
 * Result. Playback state is exposed as a StateFlow of snapshots.
 */
package radio.mobile.playback

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import radio.mobile.model.LeanBackSnapshot
import radio.mobile.service.RadioPlaybackCommands
import radio.mobile.service.RadioPlaybackStateBus

class PlaybackController internal constructor(
    private val serviceStarter: PlaybackServiceStarter,
    private val commandSink: PlaybackCommandSink,
    val snapshots: StateFlow<LeanBackSnapshot>,
) {
    /**
     * The injected constructor wires the Android service starter and the shared state bus. The
     * internal primary constructor accepts any starter, sink and snapshot flow.
     */
    @Inject constructor(
        @ApplicationContext context: Context,
        commandSink: PlaybackCommandSink,
    ) : this(
        serviceStarter = AndroidPlaybackServiceStarter(context),
        commandSink = commandSink,
        snapshots = RadioPlaybackStateBus.snapshot,
    )

    suspend fun play(): Result<Unit> = send(RadioPlaybackCommands.Command.Play)

    suspend fun stop(): Result<Unit> = send(RadioPlaybackCommands.Command.Stop)

    suspend fun refreshAuth(): Result<Unit> = send(RadioPlaybackCommands.Command.RefreshAuth)

    suspend fun signOut(): Result<Unit> = send(RadioPlaybackCommands.Command.SignOut)

    // Cancellation is rethrown rather than reported as a failed result.
    private suspend fun send(command: RadioPlaybackCommands.Command): Result<Unit> = runCatching {
        // Starting comes first, so if start throws, the command is never sent.
        serviceStarter.start()
        commandSink.send(command)
    }.onFailure { if (it is CancellationException) throw it }
}
