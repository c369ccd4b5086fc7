/*
 * Builds AndroidAuthViewModel for Dagger from a provider of AndroidAuthRepository, resolving the
 * repository afresh on each get call and passing it to the constructor.
 */
package radio.mobile.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidAuthViewModel_Factory implements Factory<AndroidAuthViewModel> {
  /**
   * Whether each view model gets its own repository depends on how this provider is scoped.
   */
  private final Provider<AndroidAuthRepository> repositoryProvider;

  private AndroidAuthViewModel_Factory(Provider<AndroidAuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AndroidAuthViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static AndroidAuthViewModel_Factory create(
      Provider<AndroidAuthRepository> repositoryProvider) {
    return new AndroidAuthViewModel_Factory(repositoryProvider);
  }

  public static AndroidAuthViewModel newInstance(AndroidAuthRepository repository) {
    return new AndroidAuthViewModel(repository);
  }
}
