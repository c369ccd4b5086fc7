/*
 * Mutable record of the loaded identity and the last applied theme payload.
 */
package radio.mobile.ui

internal data class ChatWebViewTags(
    var loadedIdentity: ChatWebViewLoadIdentity,
    var appliedThemePayload: String? = null,
)
