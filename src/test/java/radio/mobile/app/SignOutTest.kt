/*
 * Checks that Log out ends the session everywhere it is held: the encrypted session store, the
 * WebView cookie jar, the server and the playback service. The test listens first, so the service
 * is signed in with a media item before the click. It waits for both the "Log in" button and the
 * service's SignedOut state before asserting.
 */
package radio.mobile.app

import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.mobile.TestRadio
import radio.mobile.model.ConnectionState
import radio.mobile.network.AndroidCookieSessionStore

@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun logOutEndsTheSessionEverywhereAndStopsPlayback() {
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()
        val base = TestRadio.server.baseUrl
        val store = AndroidCookieSessionStore(RuntimeEnvironment.getApplication())
        // The cookie is read before logging out, because it is the value later looked for in the
        // cookie jar and replayed to the server.
        val cookie = runBlocking { store.read(base) }!!.sessionCookie
        assertTrue(CookieManager.getInstance().getCookie(base).contains(cookie))

        // Below the fold of a page that grows as the schedule loads, so clicked by its semantics action.
        compose.onNodeWithText("Log out").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Log in").fetchSemanticsNodes().isNotEmpty() }
        TestRadio.awaitUntil { service.snapshot.connection == ConnectionState.SignedOut }

        assertNull(runBlocking { store.read(base) })
        assertFalse(CookieManager.getInstance().getCookie(base).orEmpty().contains(cookie))
        val selfies = URL("$base/api/selfies").openConnection() as HttpURLConnection
        selfies.setRequestProperty("Cookie", "session_id=$cookie")
        // A 401 for the old cookie shows that the server itself dropped the session, not only the
        // app's copies.
        assertEquals(401, selfies.responseCode)
        assertFalse(service.signedIn)
        // An empty playlist shows that the service dropped the stream as well as the session.
        assertEquals(0, service.session!!.player.mediaItemCount)
    }
}
