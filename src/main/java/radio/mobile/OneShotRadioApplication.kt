/*
 * Hilt application class that owns an app-wide coroutine scope and field-injects the shared config
 * and cookie session store.
 */
package radio.mobile

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import radio.mobile.model.MobileConfig
import radio.mobile.network.AndroidCookieSessionStore

@HiltAndroidApp(Application::class)
class OneShotRadioApplication : Hilt_OneShotRadioApplication() {
  /**
   * SupervisorJob keeps one failed child from cancelling the rest, and Main.immediate runs work at
   * once when already on the main thread.
   */
  val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

  /**
   * The same MobileConfig and session store that the UI gets from AppModule.
   */
  @Inject lateinit var mobileConfig: MobileConfig

  @Inject lateinit var sessionStore: AndroidCookieSessionStore
}
