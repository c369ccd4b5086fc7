/*
 * Feeds every repository snapshot into handleLeanBackSnapshot for the duration of the calling
 * coroutine.
 */
package radio.mobile.service

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.collectLatest
import radio.mobile.OneShotRadioApplication
import radio.mobile.repository.LeanBackRepository

internal suspend fun RadioPlaybackService.collectLeanBackSnapshots(
    repository: LeanBackRepository,
    app: OneShotRadioApplication,
    exoPlayer: ExoPlayer,
) {
    // collectLatest cancels an unfinished handler as soon as a newer snapshot arrives, so only the
    // most recent snapshot runs to completion.
    repository.snapshot.collectLatest { next ->
        handleLeanBackSnapshot(next, repository, app, exoPlayer)
    }
}
