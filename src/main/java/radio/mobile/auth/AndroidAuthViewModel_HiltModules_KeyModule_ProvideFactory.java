/*
 * Wraps KeyModule.provide as a Dagger factory that supplies the key set entry for
 * AndroidAuthViewModel; get boxes the constant true.
 */
package radio.mobile.auth;

import dagger.internal.Factory;

public final class AndroidAuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AndroidAuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AndroidAuthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * One shared instance, created on the first use of create.
   */
  private static final class InstanceHolder {
    static final AndroidAuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AndroidAuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
