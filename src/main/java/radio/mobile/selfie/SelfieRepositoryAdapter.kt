/*
 * Adapts a SelfieRepository to SelfieRepositoryHandle by passing each call through unchanged and
 * exposing the repository's own state flow.
 */
package radio.mobile.selfie

import kotlinx.coroutines.flow.StateFlow
import radio.mobile.repository.SelfieFeedState
import radio.mobile.repository.SelfieRepository

internal class SelfieRepositoryAdapter(
    private val repository: SelfieRepository,
) : SelfieRepositoryHandle {
    override val state: StateFlow<SelfieFeedState> = repository.state

    override suspend fun loadInitial() {
        repository.loadInitial()
    }

    override suspend fun refresh(merge: Boolean) {
        repository.refresh(merge)
    }

    override suspend fun loadMore() {
        repository.loadMore()
    }
}
