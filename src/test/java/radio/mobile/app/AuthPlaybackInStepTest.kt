package radio.mobile.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.mobile.TestRadio
import radio.mobile.network.AndroidCookieSessionStore

@RunWith(RobolectricTestRunner::class)
class AuthPlaybackInStepTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theAppAndTheServiceFollowEachOthersSession() {
        val app = TestRadio.launchApp()
        val service = TestRadio.listen(compose, app).get()

        // The server ends the session: the service's socket is refused and it reports SignedOut
        // while the app still holds the session, so the app rereads it and shows signed out.
        TestRadio.server.endAllSessions()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Log in").fetchSemanticsNodes().isNotEmpty() }

        // Signing in again hands the new session to the running service.
        TestRadio.signInThroughTheApp(compose, app)
        val session = runBlocking { AndroidCookieSessionStore(RuntimeEnvironment.getApplication()).read(TestRadio.server.baseUrl) }!!
        TestRadio.awaitUntil { service.activeSessionCookie == session.sessionCookie }
        assertTrue(service.signedIn)
    }
}
