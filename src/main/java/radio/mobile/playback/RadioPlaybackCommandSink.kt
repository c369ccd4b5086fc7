/*
 * Implements PlaybackCommandSink by passing each command straight to RadioPlaybackCommands.
 */
package radio.mobile.playback

import javax.inject.Inject
import radio.mobile.service.RadioPlaybackCommands

class RadioPlaybackCommandSink @Inject constructor() : PlaybackCommandSink {
    override suspend fun send(command: RadioPlaybackCommands.Command) {
        RadioPlaybackCommands.send(command)
    }
}
