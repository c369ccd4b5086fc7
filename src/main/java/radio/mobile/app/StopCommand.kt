/*
 * Adapts PlaybackController.stop into a suspending function that returns the controller's Result
 * unchanged.
 */
package radio.mobile.app

import radio.mobile.playback.PlaybackController

internal class StopCommand(
    private val playbackController: PlaybackController,
) : suspend () -> Result<Unit> {
    override suspend fun invoke(): Result<Unit> = playbackController.stop()
}
