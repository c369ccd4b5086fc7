/*
 * Suspending receiver of radio playback commands; each implementation decides where a command
 * goes.
 */
package radio.mobile.playback

import radio.mobile.service.RadioPlaybackCommands

interface PlaybackCommandSink {
    suspend fun send(command: RadioPlaybackCommands.Command)
}
