package radio.mobile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.android.BuildConfig
import radio.mobile.auth.AndroidLoginHandoff
import radio.mobile.auth.AndroidMobileHandoffClient
import radio.mobile.auth.AuthSession
import radio.mobile.auth.LoginHandoff
import radio.mobile.model.MobileConfig
import radio.mobile.service.RadioPlaybackService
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
    fun launchApp(): ActivityController<Activity> {
        server
        // Native graphics look up their java.nio classes once, on first use; done here on the main
        // thread, as image decoding on a worker thread can fail it ("Class not found:
        // java/nio/FloatBuffer") and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        val context = RuntimeEnvironment.getApplication()
        // Robolectric's native ImageDecoder breaks when two threads decode at once ("Using JNIEnv in
        // the wrong thread", then an abort); Coil's BitmapFactory decoder has no such fault.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(context).imageDecoderEnabled(false).build())
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcherActivity = Class.forName(launch.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcherActivity, launch).setup()
    }

    /**
     * Signs in as a user does: Log in, then the host's part - the browser follows the login URL
     * the app opened, and the system hands the callback to MainActivity (singleTop) - until the
     * station list shows.
     */
    fun signInThroughTheApp(compose: ComposeTestRule, app: ActivityController<Activity>) {
        compose.onNodeWithTag("lean_back_auth").performClick()
        compose.waitForIdle()
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        app.newIntent(Intent(Intent.ACTION_VIEW, followLogin(browser.dataString!!)))
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("station_index").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Signs in, grants POST_NOTIFICATIONS, taps the station and starts the service the app asked
     * for (Robolectric leaves that to the test), until the player page reports "Listening".
     */
    fun listen(compose: ComposeTestRule, app: ActivityController<Activity>): ServiceController<RadioPlaybackService> {
        signInThroughTheApp(compose, app)
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNodeWithTag("station_listen").performClick()
        compose.waitForIdle()
        val service = Robolectric.buildService(RadioPlaybackService::class.java, shadowOf(application).nextStartedService)
            .create()
            .startCommand(0, 1)
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Listening").fetchSemanticsNodes().isNotEmpty() }
        return service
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
