/*
 * Exposes the SelfieFeedViewModel key-set entry to Dagger as a Factory<Boolean>. Its get()
 * forwards to KeyModule.provide(), which always returns true.
 */
package radio.mobile.selfie;

import dagger.internal.Factory;

public final class SelfieFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelfieFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelfieFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the shared, stateless instance until create() first touches
   * it.
   */
  private static final class InstanceHolder {
    static final SelfieFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelfieFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
