/*
 * Forwards each raw socket message to the repository held in the shared reference, and throws if
 * that reference has not been filled yet.
 */
package radio.mobile.service

import kotlin.jvm.internal.Ref
import radio.mobile.repository.LeanBackRepository

internal class RawMessageHandler(
    private val nextRepository: Ref.ObjectRef<LeanBackRepository>,
) {
    suspend operator fun invoke(raw: String) {
        val repository = nextRepository.element
            ?: throw UninitializedPropertyAccessException("lateinit property nextRepository has not been initialized")
        repository.onRawMessage(raw)
    }
}
