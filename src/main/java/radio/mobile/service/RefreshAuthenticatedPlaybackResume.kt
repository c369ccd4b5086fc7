/*
 * Re-subscribes the shared repository for lean-back and, when the service says playback should
 * resume, publishes lean-back as true and then requests a fresh stream token, in that order.
 */
package radio.mobile.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import radio.mobile.repository.LeanBackRepository

internal class RefreshAuthenticatedPlaybackResume(
    private val nextRepository: Ref.ObjectRef<LeanBackRepository>,
    private val service: RadioPlaybackService,
) {
    suspend operator fun invoke() {
        // The reference must be set before this runs, or an empty element throws; later calls read
        // the reference again rather than reusing this local value.
        val repository = nextRepository.element
            ?: throw UninitializedPropertyAccessException("lateinit property nextRepository has not been initialized")
        repository.subscribeForLeanBack()
        // The playback state is checked on the main thread before lean-back is published again.
        if (withContext(Dispatchers.Main.immediate) { service.shouldResumePlayback() }) {
            (nextRepository.element
                ?: throw UninitializedPropertyAccessException("lateinit property nextRepository has not been initialized"))
                .publishLeanBack(true)
            (nextRepository.element
                ?: throw UninitializedPropertyAccessException("lateinit property nextRepository has not been initialized"))
                .requestFreshStreamToken()
        }
    }
}
