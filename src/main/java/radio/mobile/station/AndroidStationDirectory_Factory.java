/*
 * Creates AndroidStationDirectory objects from a MobileConfig supplied by the wrapped provider.
 * Every get builds a new directory, and newInstance serves callers that already hold a config.
 */
package radio.mobile.station;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;

public final class AndroidStationDirectory_Factory implements Factory<AndroidStationDirectory> {
  private final Provider<MobileConfig> configProvider;

  private AndroidStationDirectory_Factory(Provider<MobileConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public AndroidStationDirectory get() {
    // The config is fetched per call, so two directories share one MobileConfig only if the
    // provider returns the same object.
    return newInstance(configProvider.get());
  }

  public static AndroidStationDirectory_Factory create(Provider<MobileConfig> configProvider) {
    return new AndroidStationDirectory_Factory(configProvider);
  }

  public static AndroidStationDirectory newInstance(MobileConfig config) {
    return new AndroidStationDirectory(config);
  }
}
