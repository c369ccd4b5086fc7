/*
 * Hosts the Compose UI and passes the three injected dependencies to OneShotRadioApp. Alongside
 * them it passes callbacks for opening URLs outside the app, for asking for notification
 * permission and for consuming the login callback. The callback URI comes from the launching
 * intent in onCreate, or from a later intent in onNewIntent. Because the URI is Compose state,
 * each change recomposes the app with the new value.
 */
package radio.mobile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import radio.mobile.app.OneShotRadioApp
import radio.mobile.model.MobileConfig
import radio.mobile.playback.PlaybackController
import radio.mobile.web.WebViewCookieStore

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Injected during super.onCreate, so these may only be read after it returns.
     */
    @Inject lateinit var playbackController: PlaybackController

    @Inject lateinit var mobileConfig: MobileConfig

    @Inject lateinit var webViewCookieStore: WebViewCookieStore

    /**
     * The login callback URI from the intent, until OneShotRadioApp reports it consumed.
     */
    private var pendingCallbackUri by mutableStateOf<Uri?>(null)

    /**
     * The action waiting on the permission dialog. A second request made before the result arrives
     * replaces it.
     */
    private var afterNotificationPermission: (() -> Unit)? = null

    /**
     * Registered while the activity is constructed, since result launchers must be registered
     * before the activity is started.
     */
    private val notificationPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val continuation = afterNotificationPermission
            // Cleared before running, so a continuation runs at most once.
            afterNotificationPermission = null
            if (NotificationPermissionGate.shouldRunContinuationAfterRequest(granted)) {
                continuation?.invoke()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingCallbackUri = intent?.data
        setContent {
            // Clearing intent.data as well keeps a recreated activity from reading the consumed
            // URI again in onCreate.
            OneShotRadioApp(
                mobileConfig = mobileConfig,
                playbackController = playbackController,
                webViewCookieStore = webViewCookieStore,
                pendingCallbackUri = pendingCallbackUri,
                onCallbackIntentConsumed = {
                    pendingCallbackUri = null
                    intent?.data = null
                },
                onOpenLogin = ::openOutside,
                onRequestNotificationPermission = ::requestNotificationPermission,
                onOpenExternalUrl = ::openOutside,
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes intent refer to the newest intent, so the consumed-callback handler clears that
        // intent's data.
        setIntent(intent)
        pendingCallbackUri = intent.data
    }

    private fun openOutside(url: String) {
        // startActivity throws ActivityNotFoundException when no installed app can view the URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun requestNotificationPermission(continuation: () -> Unit) {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!NotificationPermissionGate.shouldRequest(Build.VERSION.SDK_INT, granted)) {
            continuation()
            return
        }
        afterNotificationPermission = continuation
        notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
