/*
 * Defines the feed operations and observable state that the view model drives per session.
 */
package radio.mobile.selfie

import kotlinx.coroutines.flow.StateFlow
import radio.mobile.repository.SelfieFeedState

interface SelfieRepositoryHandle {
    val state: StateFlow<SelfieFeedState>

    suspend fun loadInitial()
    suspend fun refresh(merge: Boolean)
    suspend fun loadMore()
}
