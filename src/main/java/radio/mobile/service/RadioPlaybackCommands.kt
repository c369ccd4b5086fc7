/*
 * Process-wide buffered channel carrying play, stop, sign-out and auth-refresh commands; send
 * suspends when the buffer is full, and each command reaches one receiver.
 */
package radio.mobile.service

import kotlinx.coroutines.channels.Channel

object RadioPlaybackCommands {
    private val commands = Channel<Command>(Channel.BUFFERED)

    suspend fun send(command: Command) {
        commands.send(command)
    }

    internal suspend fun receive(): Command = commands.receive()

    sealed interface Command {
        data object Play : Command

        data object Stop : Command

        data object SignOut : Command

        data object RefreshAuth : Command
    }
}
