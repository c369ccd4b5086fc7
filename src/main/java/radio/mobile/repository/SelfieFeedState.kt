/*
 * Paged selfie feed state, with separate flags for the first load and later pages, and for errors
 * and required authentication.
 */
package radio.mobile.repository

import radio.mobile.model.SelfiePost

data class SelfieFeedState(
    val items: List<SelfiePost> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val authRequired: Boolean = false,
)
