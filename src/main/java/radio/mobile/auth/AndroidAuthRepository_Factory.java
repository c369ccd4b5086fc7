/*
 * Builds AndroidAuthRepository for Dagger from five providers: config, session store, handoff
 * client, handoff state store and WebView cookie store. create captures the providers once. Each
 * get asks every provider for its current value, in that fixed order, before calling the
 * constructor, so whether those dependencies are shared or new depends on how each provider is
 * scoped. newInstance takes the values directly and needs no providers.
 */
package radio.mobile.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;
import radio.mobile.web.WebViewCookieStore;

public final class AndroidAuthRepository_Factory implements Factory<AndroidAuthRepository> {
  /**
   * Providers are held rather than their values, so nothing is resolved until get runs.
   */
  private final Provider<MobileConfig> configProvider;

  private final Provider<AuthSessionStore> sessionStoreProvider;

  private final Provider<MobileHandoffClient> handoffClientProvider;

  private final Provider<HandoffStateStore> handoffStateStoreProvider;

  private final Provider<WebViewCookieStore> webViewCookieStoreProvider;

  /**
   * Private, so instances only come from create.
   */
  private AndroidAuthRepository_Factory(Provider<MobileConfig> configProvider,
      Provider<AuthSessionStore> sessionStoreProvider,
      Provider<MobileHandoffClient> handoffClientProvider,
      Provider<HandoffStateStore> handoffStateStoreProvider,
      Provider<WebViewCookieStore> webViewCookieStoreProvider) {
    this.configProvider = configProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.handoffClientProvider = handoffClientProvider;
    this.handoffStateStoreProvider = handoffStateStoreProvider;
    this.webViewCookieStoreProvider = webViewCookieStoreProvider;
  }

  @Override
  public AndroidAuthRepository get() {
    // Resolves all five dependencies on every call; nothing is cached here, so repeated calls
    // build separate repositories.
    return newInstance(configProvider.get(), sessionStoreProvider.get(), handoffClientProvider.get(), handoffStateStoreProvider.get(), webViewCookieStoreProvider.get());
  }

  public static AndroidAuthRepository_Factory create(Provider<MobileConfig> configProvider,
      Provider<AuthSessionStore> sessionStoreProvider,
      Provider<MobileHandoffClient> handoffClientProvider,
      Provider<HandoffStateStore> handoffStateStoreProvider,
      Provider<WebViewCookieStore> webViewCookieStoreProvider) {
    return new AndroidAuthRepository_Factory(configProvider, sessionStoreProvider, handoffClientProvider, handoffStateStoreProvider, webViewCookieStoreProvider);
  }

  /**
   * Direct path that bypasses the providers.
   */
  public static AndroidAuthRepository newInstance(MobileConfig config,
      AuthSessionStore sessionStore, MobileHandoffClient handoffClient,
      HandoffStateStore handoffStateStore, WebViewCookieStore webViewCookieStore) {
    return new AndroidAuthRepository(config, sessionStore, handoffClient, handoffStateStore, webViewCookieStore);
  }
}
