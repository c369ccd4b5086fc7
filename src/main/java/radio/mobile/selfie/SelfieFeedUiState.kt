/*
 * Describes the selfie feed screen: sign-in state, mapped items, and loading, paging, error and
 * auth flags, each defaulting to an empty, idle state.
 */
package radio.mobile.selfie

data class SelfieFeedUiState(
    val signedIn: Boolean = false,
    val items: List<SelfieFeedItemUiState> = emptyList(),
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val errorLabel: String? = null,
    val authRequired: Boolean = false,
) {
    companion object {
        fun signedOut(): SelfieFeedUiState = SelfieFeedUiState(signedIn = false)
    }
}
