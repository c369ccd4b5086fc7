/*
 * Adapts PlaybackController.play into a suspending function that returns the controller's Result
 * unchanged.
 */
package radio.mobile.app

import radio.mobile.playback.PlaybackController

internal class PlayCommand(
    private val playbackController: PlaybackController,
) : suspend () -> Result<Unit> {
    override suspend fun invoke(): Result<Unit> = playbackController.play()
}
