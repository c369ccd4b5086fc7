package radio.mobile

import android.app.Activity
import android.net.Uri
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import androidx.test.core.app.ActivityScenario
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.android.BuildConfig
import radio.mobile.auth.AndroidLoginHandoff
import radio.mobile.auth.AndroidMobileHandoffClient
import radio.mobile.auth.AuthSession
import radio.mobile.auth.LoginHandoff
import radio.mobile.model.MobileConfig
import radio.mobile.stubs.StandInKeyStore
import radio.mobile.stubs.StandInRadioServer

/**
 * The stand-in radio server that every test shares, on the port that the build reserved for
 * radio.base.url, and the host's part of the tests. Used from Robolectric tests only, so that one
 * class loader holds the one server.
 */
object TestRadio {
    val server: StandInRadioServer by lazy {
        StandInKeyStore.install()
        StandInRadioServer.start(URI(BuildConfig.RADIO_BASE_URL).port)
    }

    val config: MobileConfig
        get() = MobileConfig(server.baseUrl, allowCleartextLocalhost = true)

    /** Opens the login URL as a browser would and returns the callback URI the server redirects to. */
    fun followLogin(loginUrl: String): Uri {
        val connection = URL(loginUrl).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            return Uri.parse(connection.getHeaderField("Location"))
        } finally {
            connection.disconnect()
        }
    }

    /** A live session on the server, signed in through the app's own handoff classes. */
    suspend fun signIn(): AuthSession {
        val verifier = AndroidLoginHandoff.createCodeVerifier()
        val state = AndroidLoginHandoff.createState()
        val request = LoginHandoff.request(config, state, AndroidLoginHandoff.codeChallenge(verifier))
        val callback = AndroidLoginHandoff.parseCallback(followLogin(request.loginUrl), state, verifier).getOrThrow()
        return AndroidMobileHandoffClient().exchange(config, callback)
    }

    /** Starts the app as a device's launcher does: the manifest's launcher activity in its Application. */
    fun launchApp(): ActivityScenario<Activity> {
        server
        val context = RuntimeEnvironment.getApplication()
        return ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    /** Runs the main looper until [condition] holds, for work that ends on other threads. */
    fun awaitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
