/*
 * Supplies MobileConfig from AppModule.INSTANCE.provideMobileConfig, throwing through
 * checkNotNullFromProvides if that returns null. The factory has no inputs, so create always
 * returns the single holder instance.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import radio.mobile.model.MobileConfig;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideMobileConfigFactory implements Factory<MobileConfig> {
  @Override
  public MobileConfig get() {
    return provideMobileConfig();
  }

  public static AppModule_ProvideMobileConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MobileConfig provideMobileConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMobileConfig());
  }

  // The holder is initialised on first access, so the shared factory is built once.
  private static final class InstanceHolder {
    static final AppModule_ProvideMobileConfigFactory INSTANCE = new AppModule_ProvideMobileConfigFactory();
  }
}
