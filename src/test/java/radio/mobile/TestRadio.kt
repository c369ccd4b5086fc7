package radio.mobile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import java.time.Duration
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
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
     * for (Robolectric leaves that to the test), until the player page reports "Listening" and the player has the stream.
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
        // "Listening" shows once lean-back is published, which can come before the stream token
        // reaches the player. That runs on the main looper, which compose.waitUntil leaves alone
        // unless its condition reads the semantics tree.
        awaitUntil { service.get().session?.player?.currentMediaItem != null }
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

    /**
     * Registers an MP3 decoder with Robolectric's MediaCodec shadows (their list is empty), so
     * ExoPlayer plays the stand-in stream and delivers its ICY titles. Each (silent) frame decodes
     * to 1152 mono 16-bit samples of silence; call it before the service builds its player.
     */
    fun registerMp3Decoder() {
        val name = "stand-in.mp3.decoder"
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG) }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(4096, 4096) { input, output ->
            if (input.hasRemaining()) output.put(ByteArray(1152 * 2))
        })
    }

    /**
     * Like [awaitUntil], with Robolectric's clock (which stands still by itself) kept in step with
     * the wall clock, so the player's own thread, which times its work on that clock, plays on.
     */
    fun playUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        var last = System.currentTimeMillis()
        awaitUntil(timeoutMillis) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            condition()
        }
    }
}
