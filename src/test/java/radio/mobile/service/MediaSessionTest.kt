/*
 * Drives the playback service's media session as outside apps would, binding it under its
 * component name and connecting with contexts that report other package names. A system UI
 * controller may pause and resume, and an unknown package's connection fails. The Android Auto
 * package can browse a root with one playable live station, which becomes a sign-in item after
 * logout. The await extension runs the looper until each future completes.
 */
package radio.mobile.service

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.TestRadio
import radio.mobile.auto.AndroidAutoBrowseTree
import radio.mobile.model.PlaybackIntent
import radio.mobile.model.StreamHealthStatus

@RunWith(RobolectricTestRunner::class)
class MediaSessionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun outsideControllersPauseAndResumeAndAndroidAutoBrowsesTheStation() {
        TestRadio.registerMp3Decoder()
        val service = TestRadio.listen(compose, TestRadio.launchApp()).get()
        // The host's part: the system binds the service for a controller of another package.
        val component = ComponentName(app, RadioPlaybackService::class.java)
        // Robolectric does not bind the real service by itself, so the binder the service returns
        // for the media library interface is registered under its component, and the token and
        // controllers below connect through it.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)))
        val token = SessionToken(app, component)

        val systemUi = MediaController.Builder(packageContext("com.android.systemui"), token).buildAsync().await()
        systemUi.pause()
        TestRadio.playUntil { service.snapshot.playback == PlaybackIntent.Paused }
        assertFalse(service.session!!.player.playWhenReady)
        systemUi.play()
        // This wait allows 30 seconds and needs both the Playing intent and Live stream health,
        // not only the resumed intent.
        TestRadio.playUntil(30_000) { service.snapshot.playback == PlaybackIntent.Playing && service.snapshot.streamHealth == StreamHealthStatus.Live }

        val stranger = MediaController.Builder(packageContext("com.example.stranger"), token).buildAsync()
        // The session must refuse this package, so the connection future fails, await throws and
        // runCatching records a failure.
        assertTrue(runCatching { stranger.await() }.isFailure)

        val auto = MediaBrowser.Builder(packageContext("com.google.android.projection.gearhead"), token).buildAsync().await()
        val root = auto.getLibraryRoot(null).await().value!!
        assertEquals(AndroidAutoBrowseTree.ROOT_ID, root.mediaId)
        val station = auto.getChildren(root.mediaId, 0, 10, null).await().value!!.single()
        assertEquals(AndroidAutoBrowseTree.LIVE_STATION_ID, station.mediaId)
        assertEquals(true, station.mediaMetadata.isPlayable)
        assertEquals(service.snapshot.current!!.title, station.mediaMetadata.title.toString())

        compose.onNodeWithText("Log out").performScrollTo().performClick()
        TestRadio.playUntil { !service.signedIn }
        // The same browser stays connected; after logout the root's single child is the sign-in
        // item instead of the station.
        val signedOut = auto.getChildren(root.mediaId, 0, 10, null).await().value!!.single()
        assertEquals(AndroidAutoBrowseTree.SIGN_IN_REQUIRED_ID, signedOut.mediaId)
    }

    /** A context that names [packageName] as its package, as a controller of that package does. */
    private fun packageContext(packageName: String): Context =
        object : ContextWrapper(app) {
            override fun getPackageName() = packageName
        }

    private fun <T> ListenableFuture<T>.await(): T {
        // Completion can depend on messages posted to the looper that playUntil advances, so get()
        // is called only once isDone holds and cannot block.
        TestRadio.playUntil { isDone }
        return get()
    }
}
