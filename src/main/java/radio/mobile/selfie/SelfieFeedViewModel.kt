/*
 * Keeps one feed repository per signed-in session cookie and mirrors its state into a UI state
 * flow. setSession builds the repository and its collector. activate, retry and loadMore return
 * without doing anything until a session has been set, and each starts a tracked coroutine against
 * the current repository. Tracked coroutines and the collector are cancelled on a cookie change
 * and in onCleared.
 */
package radio.mobile.selfie

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import radio.mobile.auth.AuthSession
import radio.mobile.model.MobileConfig

/** Session-scoped feed state that survives configuration changes. */
class SelfieFeedViewModel @Inject constructor(
    internal val config: MobileConfig,
    private val repositoryFactory: SelfieRepositoryFactory,
) : ViewModel() {
    internal val mutableState = MutableStateFlow(SelfieFeedUiState.signedOut())

    val state: StateFlow<SelfieFeedUiState> = mutableState.asStateFlow()

    private var repository: SelfieRepositoryHandle? = null
    private var repositoryJob: Job? = null
    private val repositoryTaskJobs = mutableSetOf<Job>()
    private var sessionCookie: String? = null
    private var loadInitialRequested = false

    fun setSession(session: AuthSession?) {
        val nextCookie = session?.sessionCookie
        // Sessions are matched by cookie, so a different session object with the same cookie, or
        // null after null, keeps the current repository and state.
        if (nextCookie == sessionCookie) {
            return
        }

        // Old tasks and the collector are cancelled before the swap, so a stale repository cannot
        // write into mutableState after the new session's state.
        cancelRepositoryTaskJobs()
        repositoryJob?.cancel()
        repositoryJob = null
        repository = null
        sessionCookie = nextCookie
        // Reset so that activate loads the new repository once.
        loadInitialRequested = false
        if (session == null) {
            mutableState.value = SelfieFeedUiState.signedOut()
            return
        }

        val nextRepository = repositoryFactory.create(session)
        repository = nextRepository
        repositoryJob = viewModelScope.launch {
            // collectLatest drops an unfinished mapping when a newer feed state arrives, and each
            // state is mapped with signed-in set to true.
            nextRepository.state.collectLatest { feedState ->
                mutableState.value = SelfieFeedUiStateMapper.map(
                    feedState,
                    config,
                    true,
                    session.sessionCookie,
                )
            }
        }
    }

    fun activate() {
        val currentRepository = repository ?: return
        // Repeated activate calls do nothing until setSession changes the cookie.
        if (loadInitialRequested) return
        loadInitialRequested = true
        launchRepositoryTask(currentRepository) { it.loadInitial() }
    }

    fun retry() {
        val currentRepository = repository ?: return
        launchRepositoryTask(currentRepository) { it.refresh(merge = true) }
    }

    fun loadMore() {
        val currentRepository = repository ?: return
        launchRepositoryTask(currentRepository) { it.loadMore() }
    }

    override fun onCleared() {
        cancelRepositoryTaskJobs()
        repositoryJob?.cancel()
        super.onCleared()
    }

    private fun launchRepositoryTask(
        currentRepository: SelfieRepositoryHandle,
        block: suspend (SelfieRepositoryHandle) -> Unit,
    ) {
        val job = viewModelScope.launch {
            block(currentRepository)
        }
        repositoryTaskJobs += job
        // The handler removes the job from the set, so the set holds only jobs that have not
        // completed.
        job.invokeOnCompletion {
            repositoryTaskJobs -= job
        }
    }

    private fun cancelRepositoryTaskJobs() {
        // A copy is walked: a job cancelled while suspended can complete inside cancel(), and its
        // completion handler removes it from the set.
        repositoryTaskJobs.toList().forEach { it.cancel() }
        repositoryTaskJobs.clear()
    }
}
