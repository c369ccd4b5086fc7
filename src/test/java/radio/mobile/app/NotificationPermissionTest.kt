/*
 * Checks that denying the notification permission keeps playback from starting. After sign-in,
 * tapping the station icon must request POST_NOTIFICATIONS alone. Answering that request with a
 * denial must start no service and leave "Listening" off the screen.
 */
package radio.mobile.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun deniedNotificationsLeavePlaybackStopped() {
        val app = TestRadio.launchApp()
        TestRadio.signInThroughTheApp(compose, app)
        val application = shadowOf(RuntimeEnvironment.getApplication())
        compose.waitForIdle()
        // Drops any service starts recorded so far, so the null check below sees only starts
        // caused by the tap and the denial.
        application.clearStartedServices()

        compose.onNodeWithTag("station_icon").performClick()
        compose.waitForIdle()
        val request = shadowOf(app.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Robolectric shows no system dialog, so the test hands the denial to the activity itself,
        // using the request's own code and permissions.
        app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitForIdle()

        // PlaybackController starts the service before every command, so no start means no Play.
        assertNull(application.nextStartedService)
        compose.onNodeWithText("Listening").assertDoesNotExist()
    }
}
