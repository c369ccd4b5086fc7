/*
 * Fetches one selfie feed page for a limit and an optional before cursor. It may throw
 * SelfieAuthRequiredException.
 */
package radio.mobile.repository

import radio.mobile.model.SelfieFeedPage

interface SelfieFeedClient {
    @Throws(SelfieAuthRequiredException::class)
    suspend fun fetchPage(
        limit: Int,
        before: String? = null,
    ): SelfieFeedPage
}
