/*
 * Supplies the AuthSessionStore binding by passing an AndroidCookieSessionStore into
 * AppModule.INSTANCE.provideAuthSessionStore. That store comes from the stored provider on every
 * get call. A null result from the module method throws through checkNotNullFromProvides. The same
 * cookie session store type therefore backs a second, more general binding.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.auth.AuthSessionStore;
import radio.mobile.network.AndroidCookieSessionStore;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideAuthSessionStoreFactory implements Factory<AuthSessionStore> {
  private final Provider<AndroidCookieSessionStore> storeProvider;

  private AppModule_ProvideAuthSessionStoreFactory(
      Provider<AndroidCookieSessionStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public AuthSessionStore get() {
    // The store is fetched fresh on each call, so whether instances are shared depends on the
    // provider passed to create.
    return provideAuthSessionStore(storeProvider.get());
  }

  public static AppModule_ProvideAuthSessionStoreFactory create(
      Provider<AndroidCookieSessionStore> storeProvider) {
    return new AppModule_ProvideAuthSessionStoreFactory(storeProvider);
  }

  public static AuthSessionStore provideAuthSessionStore(AndroidCookieSessionStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthSessionStore(store));
  }
}
