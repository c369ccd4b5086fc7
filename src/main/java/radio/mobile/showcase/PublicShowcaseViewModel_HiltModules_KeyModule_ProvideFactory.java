/*
 * Supplies the Boolean from KeyModule.provide, which is always true, as a stateless shared
 * factory. It carries no fields, so a single instance serves every caller.
 */
package radio.mobile.showcase;

import dagger.internal.Factory;

public final class PublicShowcaseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PublicShowcaseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM initializes InstanceHolder once, on first access, so every create call returns that
    // same instance.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PublicShowcaseViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PublicShowcaseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PublicShowcaseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
