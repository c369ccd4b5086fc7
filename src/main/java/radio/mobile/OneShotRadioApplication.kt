package radio.mobile

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import radio.mobile.android.BuildConfig
import radio.mobile.model.MobileConfig
import radio.mobile.network.AndroidCookieSessionStore

@HiltAndroidApp
class OneShotRadioApplication : Application() {
  /**
   * SupervisorJob stops one failed child from cancelling siblings; Main.immediate skips redispatch
   * on main.
   */
  val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

  val mobileConfig by lazy {
    MobileConfig(
      baseUrl = "https://stream.example",
      debug = BuildConfig.DEBUG,
    )
  }

  val sessionStore by lazy { AndroidCookieSessionStore(this) }
}
