package radio.mobile.auth

import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import radio.mobile.TestRadio
import radio.mobile.TestRadio.awaitUntil
import radio.mobile.network.AndroidCookieSessionStore
import radio.mobile.web.AndroidWebViewCookieStore

@RunWith(RobolectricTestRunner::class)
class AndroidAuthViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val sessionStore = AndroidCookieSessionStore(context)
    private val viewModel = AndroidAuthViewModel(
        AndroidAuthRepository(
            TestRadio.config,
            sessionStore,
            AndroidMobileHandoffClient(),
            HandoffStateStore(context),
            AndroidWebViewCookieStore(),
        ),
    )

    /**
     * When signed out, the auth click emits an OpenLogin effect. The effect is consumed by id, so
     * later checks of effects.value see only new effects, and then the login URL is followed to
     * get the callback.
     */
    private fun openLoginAndFollow(): Uri {
        viewModel.handleAuthClick()
        awaitUntil { viewModel.effects.value != null }
        val pending = viewModel.effects.value!!
        viewModel.consumeEffect(pending.id)
        return TestRadio.followLogin((pending.effect as AndroidAuthEffect.OpenLogin).loginUrl)
    }

    @Test
    fun signsInOnceIgnoresTheReplayAndSignsOut() {
        viewModel.refresh()
        awaitUntil { viewModel.state.value.initialized }
        assertFalse(viewModel.state.value.signedIn)

        val callback = openLoginAndFollow()
        viewModel.handleCallback(callback)
        awaitUntil { viewModel.state.value.signedIn }
        assertTrue(viewModel.state.value.refreshPlaybackAuth)
        // A successful callback asks the host to clear the callback from its intent.
        assertEquals(AndroidAuthEffect.ConsumeCallbackIntent, viewModel.effects.value?.effect)
        val session = viewModel.state.value.session

        viewModel.handleCallback(callback)
        // A replay of the used callback keeps the same session and leaves refreshPlaybackAuth
        // false.
        awaitUntil { viewModel.state.value.statusLabel == "Signed in" && !viewModel.state.value.refreshPlaybackAuth }
        assertEquals(session, viewModel.state.value.session)

        // While signed in, the same click signs out and clears the stored session.
        viewModel.handleAuthClick()
        awaitUntil { !viewModel.state.value.signedIn }
        assertNull(runBlocking { sessionStore.read(TestRadio.config.baseUrl) })
    }

    @Test
    fun aCallbackWithAnotherStateFailsAndKeepsTheIntent() {
        val callback = openLoginAndFollow()
        val forged = callback.buildUpon().clearQuery()
            .appendQueryParameter("handoff_token", callback.getQueryParameter("handoff_token"))
            .appendQueryParameter("state", "another-state")
            .build()

        viewModel.handleCallback(forged)
        awaitUntil { viewModel.state.value.statusLabel == "Sign-in failed" }
        assertFalse(viewModel.state.value.signedIn)
        // A failed callback emits no ConsumeCallbackIntent effect, so the host keeps its intent.
        assertNull(viewModel.effects.value)
    }
}
