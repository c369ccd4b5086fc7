/*
 * Supplies SelfieFeedViewModel objects to Dagger. Each get() call resolves both dependencies from
 * their providers and passes them to the constructor in a fixed order: config first, then the
 * repository factory.
 */
package radio.mobile.selfie;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;

public final class SelfieFeedViewModel_Factory implements Factory<SelfieFeedViewModel> {
  private final Provider<MobileConfig> configProvider;

  private final Provider<SelfieRepositoryFactory> repositoryFactoryProvider;

  private SelfieFeedViewModel_Factory(Provider<MobileConfig> configProvider,
      Provider<SelfieRepositoryFactory> repositoryFactoryProvider) {
    this.configProvider = configProvider;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public SelfieFeedViewModel get() {
    // Each call builds a new view model. Whether the config and repository factory are shared
    // between view models is up to the providers.
    return newInstance(configProvider.get(), repositoryFactoryProvider.get());
  }

  public static SelfieFeedViewModel_Factory create(Provider<MobileConfig> configProvider,
      Provider<SelfieRepositoryFactory> repositoryFactoryProvider) {
    return new SelfieFeedViewModel_Factory(configProvider, repositoryFactoryProvider);
  }

  /**
   * Static entry point for callers that already hold both dependencies and do not need the
   * providers.
   */
  public static SelfieFeedViewModel newInstance(MobileConfig config,
      SelfieRepositoryFactory repositoryFactory) {
    return new SelfieFeedViewModel(config, repositoryFactory);
  }
}
