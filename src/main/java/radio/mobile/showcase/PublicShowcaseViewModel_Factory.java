/*
 * Builds a PublicShowcaseViewModel from a MobileConfig fetched through the wrapped provider. Each
 * get constructs a new view model, while the config object it receives depends on that provider.
 */
package radio.mobile.showcase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;

public final class PublicShowcaseViewModel_Factory implements Factory<PublicShowcaseViewModel> {
  private final Provider<MobileConfig> configProvider;

  private PublicShowcaseViewModel_Factory(Provider<MobileConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public PublicShowcaseViewModel get() {
    // The config is looked up at call time, not when create runs, so it reflects the provider's
    // current binding.
    return newInstance(configProvider.get());
  }

  public static PublicShowcaseViewModel_Factory create(Provider<MobileConfig> configProvider) {
    return new PublicShowcaseViewModel_Factory(configProvider);
  }

  public static PublicShowcaseViewModel newInstance(MobileConfig config) {
    return new PublicShowcaseViewModel(config);
  }
}
