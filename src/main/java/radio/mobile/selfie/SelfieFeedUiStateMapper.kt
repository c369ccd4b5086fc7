/*
 * Converts a SelfieFeedState into a SelfieFeedUiState, turning each SelfiePost into an item with a
 * resolved image URI, a display name and, for base-URL images, the session cookie.
 */
package radio.mobile.selfie

import radio.mobile.model.MobileConfig
import radio.mobile.model.SelfiePost
import radio.mobile.repository.SelfieFeedState

object SelfieFeedUiStateMapper {
    fun map(
        state: SelfieFeedState,
        config: MobileConfig,
        signedIn: Boolean,
        sessionCookie: String?,
    ): SelfieFeedUiState {
        // Signed-out callers get the default state, so no items or cookie are exposed.
        if (!signedIn) {
            return SelfieFeedUiState.signedOut()
        }

        return SelfieFeedUiState(
            signedIn = true,
            items = state.items.map { post -> post.toUiState(config, sessionCookie) },
            loaded = state.loaded,
            loading = state.loading,
            loadingMore = state.loadingMore,
            hasMore = state.hasMore,
            errorLabel = state.error,
            authRequired = state.authRequired,
        )
    }

    private fun SelfiePost.toUiState(config: MobileConfig, sessionCookie: String?): SelfieFeedItemUiState {
        val resolvedImage = config.resolve(imageUrl)
        // djName falls back to a non-blank djId, then to "DJ"; blank djName with djId "" shows
        // "DJ".
        return SelfieFeedItemUiState(
            id = id,
            djName = djName?.takeIf { it.isNotBlank() } ?: djId?.takeIf { it.isNotBlank() } ?: "DJ",
            timestamp = timestamp,
            takenAt = takenAt,
            caption = caption.orEmpty(),
            imageUri = resolvedImage,
            // The session cookie is only attached to images served from the configured base URL.
            imageRequestCookie = if (resolvedImage.startsWith("${config.baseUrl.trimEnd('/')}/")) {
                sessionCookie
            } else {
                null
            },
        )
    }
}
