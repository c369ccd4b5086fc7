/*
 * Keeps the current stream token in memory, builds stream URLs from it and serializes token
 * refreshes behind a mutex.
 */
package radio.mobile.network

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import radio.mobile.model.MobileConfig

class StreamTokenCoordinator(
    private val config: MobileConfig,
    private val requester: StreamTokenRequester
) {
    private var token: String? = null
    private val mutex = Mutex()

    fun updateToken(value: String?) {
        token = value
    }

    fun currentToken(): String? = token

    fun currentStreamUrl(): String = config.streamUrl(token)

    /**
     * Callers queue on the mutex and each requests its own token; a null result is stored and
     * passed to streamUrl.
     */
    suspend fun refreshAfterUnauthorized(): String = mutex.withLock {
        val fresh = requester.requestStreamToken()
        token = fresh
        return config.streamUrl(fresh)
    }
}
