/*
 * Supplies AndroidMobileHandoffClient objects from
 * AppModule.INSTANCE.provideAndroidMobileHandoffClient. Any null result is rejected through
 * checkNotNullFromProvides. The module method takes no inputs, so the factory holds no state, and
 * create returns one shared factory object.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import radio.mobile.auth.AndroidMobileHandoffClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideAndroidMobileHandoffClientFactory implements Factory<AndroidMobileHandoffClient> {
  @Override
  public AndroidMobileHandoffClient get() {
    return provideAndroidMobileHandoffClient();
  }

  public static AppModule_ProvideAndroidMobileHandoffClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidMobileHandoffClient provideAndroidMobileHandoffClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAndroidMobileHandoffClient());
  }

  // Java initialises this holder class on first use, so INSTANCE is built once, when create is
  // first called.
  private static final class InstanceHolder {
    static final AppModule_ProvideAndroidMobileHandoffClientFactory INSTANCE = new AppModule_ProvideAndroidMobileHandoffClientFactory();
  }
}
