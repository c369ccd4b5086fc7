/*
 * Covers start and sign-in from the user's side. A fresh launch shows the player page signed out.
 * The browser round trip ends on the station list with the callback intent consumed. A callback
 * whose token the server refuses fails without ending the pending login. The last test also
 * restarts the activity with an already used callback, checking that it keeps the session and does
 * not stay in the intent.
 */
package radio.mobile.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.MainActivity
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsSignedOutWithALogInButton() {
        TestRadio.launchApp()
        compose.onNodeWithTag("lean_back_player_page").assertIsDisplayed()
        compose.onNodeWithText("Log in").assertIsDisplayed()
    }

    @Test
    fun signsInThroughTheBrowserAndShowsTheStations() {
        val app = TestRadio.launchApp()
        TestRadio.signInThroughTheApp(compose, app)
        compose.onNodeWithText("OneShot Backroom").assertIsDisplayed()
        // The handled callback is cleared from the activity's intent, so it is not handled again.
        assertEquals(null, app.get().intent.data)
    }

    @Test
    fun aRefusedExchangeFailsAndAnOldCallbackAfterARestartIsIgnored() {
        val app = TestRadio.launchApp()
        compose.onNodeWithTag("lean_back_auth").performClick()
        compose.waitForIdle()
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Stops at the server's redirect, which gives the real callback URI without delivering it
        // to the app yet.
        val callback = TestRadio.followLogin(browser.dataString!!)

        // The right state with a token the server never issued: the exchange is refused.
        val refused = callback.buildUpon().clearQuery()
            .appendQueryParameter("handoff_token", "never-issued")
            .appendQueryParameter("state", callback.getQueryParameter("state"))
            .build()
        app.newIntent(Intent(Intent.ACTION_VIEW, refused))
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Sign-in failed").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Log in").assertIsDisplayed()
        // A refused callback is also removed from the intent, so only the next newIntent carries
        // one.
        assertNull(app.get().intent.data)

        // The login still pending, the real callback signs in.
        app.newIntent(Intent(Intent.ACTION_VIEW, callback))
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("station_index").fetchSemanticsNodes().isNotEmpty() }

        // A cold start with the used callback keeps the stored session and consumes the intent.
        app.pause().stop().destroy()
        // A new MainActivity built straight from the used callback intent, as a cold start would
        // deliver it.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, callback)).setup()
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("station_index").fetchSemanticsNodes().isNotEmpty() }
        // Checked with waitUntil because the intent data may be cleared only after the launch
        // settles.
        compose.waitUntil(15_000) { restarted.get().intent.data == null }
    }
}
