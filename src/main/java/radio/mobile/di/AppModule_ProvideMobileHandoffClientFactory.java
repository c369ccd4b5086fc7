/*
 * Supplies the MobileHandoffClient binding by handing an AndroidMobileHandoffClient to
 * AppModule.INSTANCE.provideMobileHandoffClient. Each get call takes that client from the stored
 * provider. A null return throws through checkNotNullFromProvides. Code that asks for the general
 * client type therefore receives whatever the module derives from the Android-specific client.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.auth.AndroidMobileHandoffClient;
import radio.mobile.auth.MobileHandoffClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideMobileHandoffClientFactory implements Factory<MobileHandoffClient> {
  private final Provider<AndroidMobileHandoffClient> clientProvider;

  private AppModule_ProvideMobileHandoffClientFactory(
      Provider<AndroidMobileHandoffClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public MobileHandoffClient get() {
    // The Android client is resolved again on each get, and the module method runs again each
    // time.
    return provideMobileHandoffClient(clientProvider.get());
  }

  public static AppModule_ProvideMobileHandoffClientFactory create(
      Provider<AndroidMobileHandoffClient> clientProvider) {
    return new AppModule_ProvideMobileHandoffClientFactory(clientProvider);
  }

  public static MobileHandoffClient provideMobileHandoffClient(AndroidMobileHandoffClient client) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMobileHandoffClient(client));
  }
}
