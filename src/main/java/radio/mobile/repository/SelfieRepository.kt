/*
 * Keeps a paged selfie feed in a single StateFlow and fills it through the client's fetchPage.
 * Each public call reads the current state, returns it unchanged if a guard flag or a missing
 * cursor rules the call out, then sets a loading flag, fetches, and writes the combined page back.
 * Errors become a message and an authRequired flag, while cancellation is rethrown. Posts from
 * different pages are combined by id in applyPage.
 */
package radio.mobile.repository

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import radio.mobile.model.SelfieFeedPage
import radio.mobile.model.SelfiePost

internal class SelfieRepository(
    private val client: SelfieFeedClient,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
) {
    /**
     * This class is the only writer; callers only read through state.
     */
    private val mutableState = MutableStateFlow(SelfieFeedState())

    val state: StateFlow<SelfieFeedState> = mutableState.asStateFlow()

    suspend fun loadInitial(force: Boolean = false): SelfieFeedState {
        val current = mutableState.value
        // An already loaded feed or a running load is returned as is unless force is set.
        if (!force && (current.loaded || current.loading)) {
            return current
        }
        // Passing merge false makes the first page replace any items instead of merging with them.
        return refresh(merge = false)
    }

    suspend fun refresh(merge: Boolean = true): SelfieFeedState {
        val current = mutableState.value
        // Only a running refresh blocks here, so a refresh can start while loadMore is in flight.
        if (current.loading) {
            return current
        }

        // Items stay in place during the fetch, so the old list remains visible.
        mutableState.value = current.copy(
            loading = true,
            error = null,
            authRequired = false,
        )

        // On success the state is rebuilt from defaults, which clears loadingMore and error; items
        // are merged with the value current at that moment.
        runCatching {
            client.fetchPage(limit = pageSize)
        }.onSuccess { page ->
            mutableState.value = SelfieFeedState(
                items = applyPage(
                    current = mutableState.value.items,
                    incoming = page.items,
                    append = false,
                    merge = merge,
                ),
                nextCursor = page.nextCursor,
                hasMore = page.hasMore,
                loaded = true,
            )
        }.onFailure { error ->
            // A cancelled caller is not a feed error: the cancellation goes on up.
            if (error is CancellationException) throw error
            // Items and cursor are kept, so a failed refresh leaves the previous list.
            mutableState.value = mutableState.value.copy(
                loading = false,
                error = error.feedErrorMessage(),
                authRequired = error is SelfieAuthRequiredException,
            )
        }

        return mutableState.value
    }

    suspend fun loadMore(): SelfieFeedState {
        val current = mutableState.value
        // A null or blank cursor means there is no older page to ask for.
        if (current.loading || current.loadingMore || !current.hasMore || current.nextCursor.isNullOrBlank()) {
            return current
        }

        mutableState.value = current.copy(
            loadingMore = true,
            error = null,
            authRequired = false,
        )

        runCatching {
            // The cursor from the last page asks for the posts before it.
            client.fetchPage(
                limit = pageSize,
                before = current.nextCursor,
            )
        }.onSuccess { page ->
            // A refresh that finished meanwhile rebuilt the state with loadingMore false; this
            // older page does not belong to it.
            if (!mutableState.value.loadingMore) return@onSuccess
            // The value is read again here because a refresh may have changed the items during the
            // fetch.
            mutableState.value = mutableState.value.copy(
                items = applyPage(
                    current = mutableState.value.items,
                    incoming = page.items,
                    append = true,
                    merge = true,
                ),
                nextCursor = page.nextCursor,
                hasMore = page.hasMore,
                loadingMore = false,
                error = null,
                authRequired = false,
            )
        }.onFailure { error ->
            if (error is CancellationException) throw error
            mutableState.value = mutableState.value.copy(
                loadingMore = false,
                error = error.feedErrorMessage(),
                authRequired = error is SelfieAuthRequiredException,
            )
        }

        return mutableState.value
    }

    fun clear() {
        // Resetting also clears loadingMore, so a page still in flight from loadMore is dropped.
        mutableState.value = SelfieFeedState()
    }

    // Appending keeps the current order and adds only unseen posts; merging puts the
    // incoming page first and keeps the current posts it doesn't contain.
    private fun applyPage(
        current: List<SelfiePost>,
        incoming: List<SelfiePost>,
        append: Boolean,
        merge: Boolean,
    ): List<SelfiePost> {
        val next = when {
            append -> {
                val existing = current.mapTo(linkedSetOf()) { it.id }
                // add returns false for ids already seen, so repeats inside incoming are dropped
                // too: current [a,b] plus incoming [b,c,c] gives [a,b,c].
                current + incoming.filter { existing.add(it.id) }
            }
            !merge -> incoming
            else -> {
                val incomingIds = incoming.mapTo(linkedSetOf()) { it.id }
                // For example, current [a,b,c] and incoming [d,b] give [d,b,a,c].
                incoming + current.filterNot { it.id in incomingIds }
            }
        }
        // This removes repeated ids within a page in the replace and merge cases, keeping the
        // first.
        return next.distinctBy { it.id }
    }

    private fun Throwable.feedErrorMessage(): String {
        // Exceptions without a message get a fixed text, so a failure always sets error.
        return message ?: "Selfie feed unavailable"
    }

    private companion object {
        const val DEFAULT_PAGE_SIZE = 12
    }
}
