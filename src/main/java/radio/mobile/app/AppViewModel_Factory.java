/*
 * Lets Dagger build AppViewModel, which takes no dependencies; every get call returns a new
 * instance.
 */
package radio.mobile.app;

import dagger.internal.Factory;

public final class AppViewModel_Factory implements Factory<AppViewModel> {
  @Override
  public AppViewModel get() {
    return newInstance();
  }

  public static AppViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppViewModel newInstance() {
    return new AppViewModel();
  }

  /**
   * The holder class defers creating the one shared factory until create is first called.
   */
  private static final class InstanceHolder {
    static final AppViewModel_Factory INSTANCE = new AppViewModel_Factory();
  }
}
