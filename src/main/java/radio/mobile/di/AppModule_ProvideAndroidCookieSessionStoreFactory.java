/*
 * Supplies AndroidCookieSessionStore objects by calling
 * AppModule.INSTANCE.provideAndroidCookieSessionStore with a Context. Each get call takes that
 * Context from the stored provider. The result passes through checkNotNullFromProvides, which
 * throws if the module method returns null, so callers never receive null. create wraps a
 * provider, and the static provide method accepts a Context directly.
 */
package radio.mobile.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.network.AndroidCookieSessionStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideAndroidCookieSessionStoreFactory implements Factory<AndroidCookieSessionStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideAndroidCookieSessionStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidCookieSessionStore get() {
    // This class does no caching: each get call asks the provider for a Context again and calls
    // the module method again.
    return provideAndroidCookieSessionStore(contextProvider.get());
  }

  public static AppModule_ProvideAndroidCookieSessionStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAndroidCookieSessionStoreFactory(contextProvider);
  }

  public static AndroidCookieSessionStore provideAndroidCookieSessionStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAndroidCookieSessionStore(context));
  }
}
