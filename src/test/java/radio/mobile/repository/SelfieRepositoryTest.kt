/*
 * Checks SelfieRepository against a real feed client. With a signed-in session, loadInitial
 * returns a first page, and each loadMore follows the cursor and appends the next page until
 * hasMore turns false. A client built with a session token the server rejects must give a state
 * that asks for sign-in, with no loaded items and a non-blank error.
 */
package radio.mobile.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio
import radio.mobile.auth.AuthSession
import radio.mobile.network.AndroidSelfieFeedClient

@RunWith(RobolectricTestRunner::class)
class SelfieRepositoryTest {
    @Test
    fun pagesByCursorUntilTheEndOfTheFeed() = runBlocking {
        val repository = SelfieRepository(AndroidSelfieFeedClient(TestRadio.config, TestRadio.signIn()))

        val first = repository.loadInitial()
        assertEquals(12, first.items.size)
        assertTrue(first.hasMore)
        val second = repository.loadMore()
        // Counting distinct ids rather than items shows that the second page added 12 new entries
        // and did not repeat the first.
        assertEquals(24, second.items.map { it.id }.distinct().size)
        assertEquals(first.items, second.items.take(12))
        val last = repository.loadMore()
        assertFalse(last.hasMore)
        assertTrue(last.items.size > 24)
        // At the end of the feed another loadMore changes nothing, so the very same state instance
        // comes back.
        assertSame(last, repository.loadMore())
    }

    @Test
    fun anExpiredSessionAsksForSignIn() = runBlocking {
        val repository = SelfieRepository(AndroidSelfieFeedClient(TestRadio.config, AuthSession(TestRadio.config.baseUrl, "expired")))

        val state = repository.loadInitial()
        assertTrue(state.authRequired)
        assertFalse(state.loaded)
        assertTrue(state.error!!.isNotBlank())
    }
}
