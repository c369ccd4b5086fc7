/*
 * Creates StationSelectionViewModel through its no-argument constructor. With no dependencies to
 * hold, one shared factory instance serves every caller.
 */
package radio.mobile.station;

import dagger.internal.Factory;

public final class StationSelectionViewModel_Factory implements Factory<StationSelectionViewModel> {
  @Override
  public StationSelectionViewModel get() {
    return newInstance();
  }

  public static StationSelectionViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StationSelectionViewModel newInstance() {
    return new StationSelectionViewModel();
  }

  /**
   * Lazily initialised singleton holder, created on the first create() call under Java
   * class-initialisation rules.
   */
  private static final class InstanceHolder {
    static final StationSelectionViewModel_Factory INSTANCE = new StationSelectionViewModel_Factory();
  }
}
