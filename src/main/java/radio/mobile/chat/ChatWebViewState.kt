/*
 * Immutable chat WebView state: the URL to load is derived from the base URL, a non-blank session
 * cookie allows loading, and the status with its optional error text moves through copy-based
 * transitions.
 */
package radio.mobile.chat

import radio.mobile.web.AndroidWebViewSession

data class ChatWebViewState(
    val baseUrl: String,
    val sessionCookie: String?,
    val status: ChatWebViewStatus = ChatWebViewStatus.Loading,
    val errorMessage: String? = null,
) {
    val loadUrl = AndroidWebViewSession.chatUrl(baseUrl)
    /**
     * A null, empty or whitespace-only cookie makes this false.
     */
    val canLoad = !sessionCookie.isNullOrBlank()

    fun loading() = copy(status = ChatWebViewStatus.Loading, errorMessage = null)
    fun ready() = copy(status = ChatWebViewStatus.Ready, errorMessage = null)
    fun failed(message: String) = copy(status = ChatWebViewStatus.Error, errorMessage = message)

    companion object {
        // Signed out starts directly in Error, with a sign-in prompt as the message.
        fun signedOut(baseUrl: String) = ChatWebViewState(
            baseUrl = baseUrl,
            sessionCookie = null,
            status = ChatWebViewStatus.Error,
            errorMessage = "Sign in to use chat.",
        )

        fun signedIn(baseUrl: String, sessionCookie: String) = ChatWebViewState(
            baseUrl = baseUrl,
            sessionCookie = sessionCookie,
        )
    }
}
