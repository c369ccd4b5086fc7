/*
 * Holds the chat WebView state for the current sign-in: it starts signed out, and each setSession
 * call replaces the whole state with a fresh value built from the configured base URL.
 */
package radio.mobile.chat

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig

class ChatViewModel @Inject constructor(private val config: MobileConfig) : ViewModel() {
    private val mutableState = MutableStateFlow(ChatWebViewState.signedOut(config.baseUrl))
    val state: StateFlow<ChatWebViewState> = mutableState.asStateFlow()

    fun setSession(session: AuthSession?) {
        // A null session gives the signed-out Error state; otherwise the session cookie goes into
        // a Loading state.
        mutableState.value = if (session == null) {
            ChatWebViewState.signedOut(config.baseUrl)
        } else {
            ChatWebViewState.signedIn(config.baseUrl, session.sessionCookie)
        }
    }
}
