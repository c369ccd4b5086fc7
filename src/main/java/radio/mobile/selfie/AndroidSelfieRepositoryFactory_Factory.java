/*
 * Builds AndroidSelfieRepositoryFactory objects for Dagger. Each get() call pulls a MobileConfig
 * from the held provider and passes it to newInstance, so this class caches no instance of its
 * own.
 */
package radio.mobile.selfie;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;

public final class AndroidSelfieRepositoryFactory_Factory implements Factory<AndroidSelfieRepositoryFactory> {
  private final Provider<MobileConfig> configProvider;

  private AndroidSelfieRepositoryFactory_Factory(Provider<MobileConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public AndroidSelfieRepositoryFactory get() {
    return newInstance(configProvider.get());
  }

  /**
   * This is the only way to obtain the factory, because the constructor is private.
   */
  public static AndroidSelfieRepositoryFactory_Factory create(
      Provider<MobileConfig> configProvider) {
    return new AndroidSelfieRepositoryFactory_Factory(configProvider);
  }

  public static AndroidSelfieRepositoryFactory newInstance(MobileConfig config) {
    return new AndroidSelfieRepositoryFactory(config);
  }
}
