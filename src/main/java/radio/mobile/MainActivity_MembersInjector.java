/*
 * Sets a MainActivity's three injected fields from providers held since construction. create wraps
 * the three providers, and injectMembers then calls get on each and writes the results through the
 * static inject methods in a fixed order: playback controller, config, cookie store. The static
 * setters assign straight to the activity's fields, so those fields must be reachable from this
 * package.
 */
package radio.mobile;

import dagger.MembersInjector;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;
import radio.mobile.playback.PlaybackController;
import radio.mobile.web.WebViewCookieStore;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<PlaybackController> playbackControllerProvider;
    private final Provider<MobileConfig> mobileConfigProvider;
    private final Provider<WebViewCookieStore> webViewCookieStoreProvider;

    /**
     * Private, so instances come only from create.
     */
    private MainActivity_MembersInjector(
            Provider<PlaybackController> playbackControllerProvider,
            Provider<MobileConfig> mobileConfigProvider,
            Provider<WebViewCookieStore> webViewCookieStoreProvider
    ) {
        this.playbackControllerProvider = playbackControllerProvider;
        this.mobileConfigProvider = mobileConfigProvider;
        this.webViewCookieStoreProvider = webViewCookieStoreProvider;
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // Each injectMembers call asks every provider anew; nothing is cached here.
        MainActivity_MembersInjector.injectPlaybackController(
                instance,
                playbackControllerProvider.get()
        );
        MainActivity_MembersInjector.injectMobileConfig(
                instance,
                mobileConfigProvider.get()
        );
        MainActivity_MembersInjector.injectWebViewCookieStore(
                instance,
                webViewCookieStoreProvider.get()
        );
    }

    public static MembersInjector<MainActivity> create(
            Provider<PlaybackController> playbackControllerProvider,
            Provider<MobileConfig> mobileConfigProvider,
            Provider<WebViewCookieStore> webViewCookieStoreProvider
    ) {
        // The providers are only stored here; no get call happens until injectMembers runs.
        return new MainActivity_MembersInjector(
                playbackControllerProvider,
                mobileConfigProvider,
                webViewCookieStoreProvider
        );
    }

    /**
     * Overwrites any earlier value, and a null argument is stored as is.
     */
    public static void injectPlaybackController(
            MainActivity instance,
            PlaybackController playbackController
    ) {
        instance.playbackController = playbackController;
    }

    public static void injectMobileConfig(MainActivity instance, MobileConfig mobileConfig) {
        instance.mobileConfig = mobileConfig;
    }

    public static void injectWebViewCookieStore(
            MainActivity instance,
            WebViewCookieStore webViewCookieStore
    ) {
        instance.webViewCookieStore = webViewCookieStore;
    }
}
