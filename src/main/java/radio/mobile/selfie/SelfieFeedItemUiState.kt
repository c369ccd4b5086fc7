/*
 * Holds the display-ready fields of one selfie post.
 */
package radio.mobile.selfie

data class SelfieFeedItemUiState(
    val id: String,
    val djName: String,
    val timestamp: String,
    val takenAt: String,
    val caption: String,
    val imageUri: String,
    val imageRequestCookie: String?,
)
