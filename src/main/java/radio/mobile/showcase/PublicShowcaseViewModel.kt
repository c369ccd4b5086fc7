/*
 * Publishes showcase data through a read-only StateFlow. start() loads selfie URIs and DJs once,
 * then polls the listener count every 60 seconds until viewModelScope is cancelled.
 */
package radio.mobile.showcase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import radio.mobile.model.MobileConfig

class PublicShowcaseViewModel @Inject constructor(
    config: MobileConfig,
) : ViewModel() {

    private val client = PublicShowcaseClient(config)

    private val mutableState = MutableStateFlow(ShowcaseUiState())
    val state: StateFlow<ShowcaseUiState> = mutableState.asStateFlow()

    private var started = false

    fun start() {
        // Later calls return here, so each instance starts only one loader and one poller.
        if (started) return
        started = true
        viewModelScope.launch {
            // Selfies + DJs: fetched once, in parallel.
            val selfies = async { client.selfieUris() }
            val djs = async { client.djs() }
            mutableState.update {
                // Both awaits run inside one update, so selfies and DJs appear together once the
                // slower fetch finishes.
                it.copy(selfieUris = selfies.await(), djs = djs.await())
            }
        }
        viewModelScope.launch {
            while (isActive) {
                // A null count leaves the previous value in place, so the last known number stays
                // shown.
                client.listeners()?.let { count ->
                    mutableState.update { it.copy(listeners = count) }
                }
                delay(LISTENER_REFRESH_MS)
            }
        }
    }

    override fun onCleared() {
        client.close()
    }

    private companion object {
        const val LISTENER_REFRESH_MS = 60_000L
    }
}
