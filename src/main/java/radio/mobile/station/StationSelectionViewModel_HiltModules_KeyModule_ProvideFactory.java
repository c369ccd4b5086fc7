/*
 * Lets Dagger read the StationSelectionViewModel key-set entry. get() boxes the boolean from
 * KeyModule.provide(), which is always true, and so marks the key as present.
 */
package radio.mobile.station;

import dagger.internal.Factory;

public final class StationSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the same stateless instance on every call.
   */
  public static StationSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StationSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StationSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StationSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
