/*
 * Exposes KeyModule.provide as a shared Dagger factory of Boolean, giving the key set entry for
 * AuthPlaybackTransitionViewModel; get boxes the constant true returned by the module.
 */
package radio.mobile.auth;

import dagger.internal.Factory;

public final class AuthPlaybackTransitionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthPlaybackTransitionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates so that the module stays the one source of the value.
   */
  public static boolean provide() {
    return AuthPlaybackTransitionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AuthPlaybackTransitionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthPlaybackTransitionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
