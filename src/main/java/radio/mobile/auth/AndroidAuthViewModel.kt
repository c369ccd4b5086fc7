/*
 * Exposes sign-in UI state and one-shot UI effects as two StateFlows that the screen observes.
 * Each public action launches a coroutine in viewModelScope, reads or changes the session through
 * the repository, and then rewrites the state, mostly through setSession. Effects carry an
 * increasing id, and the UI must call consumeEffect with that id once it has acted. Because of
 * this id check, clearing an older effect cannot wipe a newer one.
 */
package radio.mobile.auth

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AndroidAuthViewModel @Inject constructor(
    private val repository: AndroidAuthRepository,
) : ViewModel() {
    /**
     * Source of effect ids; starts at 0 and is incremented after each use in publishEffect.
     */
    private var nextEffectId: Long = 0

    /**
     * Starts uninitialized and signed out, with the loading label, until an action calls
     * setSession.
     */
    private val mutableState = MutableStateFlow(
        AndroidAuthUiState(statusLabel = STATUS_LOADING),
    )
    val state: StateFlow<AndroidAuthUiState> = mutableState.asStateFlow()

    /**
     * Holds at most one pending effect, so publishing again replaces any effect not yet consumed.
     */
    private val mutableEffects = MutableStateFlow<AndroidAuthPendingEffect?>(null)
    val effects: StateFlow<AndroidAuthPendingEffect?> = mutableEffects.asStateFlow()

    /**
     * Rebuilds the state from the stored session without requesting a playback auth refresh.
     */
    fun refresh() {
        viewModelScope.launch {
            val session = repository.readSession()
            setSession(session = session, refreshPlaybackAuth = false)
        }
    }

    /**
     * Acts as a toggle: with no stored session it starts a login and asks the UI to open the login
     * URL, leaving the state untouched; otherwise it signs out.
     */
    fun handleAuthClick() {
        viewModelScope.launch {
            val storedSession = repository.readSession()
            if (storedSession == null) {
                val login = repository.beginLogin()
                publishEffect(AndroidAuthEffect.OpenLogin(login.loginUrl))
                return@launch
            }

            try {
                repository.signOut()
            } catch (e: CancellationException) {
                // A cancelled sign-out still clears the local session below.
            } finally {
                // Runs whether signOut returns or throws, so the state always ends signed out.
                setSession(session = null, refreshPlaybackAuth = false)
            }
        }
    }

    /**
     * Shows the finishing label first, then maps the repository's completion result to effects and
     * state.
     */
    fun handleCallback(uri: Uri) {
        viewModelScope.launch {
            mutableState.update {
                it.copy(
                    statusLabel = STATUS_FINISHING,
                )
            }

            when (val completion = repository.completeCallback(uri)) {
                is CallbackCompletion.SignedIn -> {
                    publishEffect(AndroidAuthEffect.ConsumeCallbackIntent)
                    // Only this branch asks for a playback auth refresh, because the session is
                    // newly obtained from this callback.
                    setSession(session = completion.session, refreshPlaybackAuth = true)
                }
                CallbackCompletion.IgnoredDuplicate -> {
                    publishEffect(AndroidAuthEffect.ConsumeCallbackIntent)
                    // A duplicate delivery keeps whatever session is already stored.
                    setSession(session = repository.readSession(), refreshPlaybackAuth = false)
                }
                is CallbackCompletion.Failed -> {
                    // The repository decides whether a failed callback intent should still be
                    // consumed.
                    if (completion.consumeIntent) {
                        publishEffect(AndroidAuthEffect.ConsumeCallbackIntent)
                    }
                    val storedSession = repository.readSession()
                    // A failure does not sign out an existing session; with none stored, only
                    // initialized and the status label change, and the label shows the failure
                    // reason.
                    if (storedSession == null) {
                        mutableState.update {
                            it.copy(
                                initialized = true,
                                statusLabel = completion.reason,
                            )
                        }
                    } else {
                        setSession(session = storedSession, refreshPlaybackAuth = false)
                    }
                }
            }
        }
    }

    fun consumeEffect(id: Long) {
        // For example, with effect 3 pending, consumeEffect(2) leaves it in place.
        if (mutableEffects.value?.id == id) {
            mutableEffects.value = null
        }
    }

    private fun setSession(session: AuthSession?, refreshPlaybackAuth: Boolean = false) {
        // Replaces the whole state, so initialized is true afterwards and the label follows from
        // whether the session is null.
        mutableState.value = AndroidAuthUiState(
            initialized = true,
            signedIn = session != null,
            session = session,
            statusLabel = if (session != null) STATUS_SIGNED_IN else STATUS_SIGNED_OUT,
            refreshPlaybackAuth = refreshPlaybackAuth,
        )
    }

    private fun publishEffect(effect: AndroidAuthEffect) {
        mutableEffects.value = AndroidAuthPendingEffect(
            id = nextEffectId++,
            effect = effect,
        )
    }

    private companion object {
        const val STATUS_LOADING = "Checking sign-in..."
        const val STATUS_SIGNED_IN = "Signed in"
        const val STATUS_SIGNED_OUT = "Sign in to listen"
        const val STATUS_FINISHING = "Finishing sign-in..."
    }
}
