/*
 * Lets Dagger create AuthPlaybackTransitionViewModel, which takes no dependencies; the factory
 * itself is one shared instance, yet each get call builds a new view model.
 */
package radio.mobile.auth;

import dagger.internal.Factory;

public final class AuthPlaybackTransitionViewModel_Factory implements Factory<AuthPlaybackTransitionViewModel> {
  @Override
  public AuthPlaybackTransitionViewModel get() {
    return newInstance();
  }

  public static AuthPlaybackTransitionViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthPlaybackTransitionViewModel newInstance() {
    return new AuthPlaybackTransitionViewModel();
  }

  /**
   * The holder defers building the shared factory until create first runs.
   */
  private static final class InstanceHolder {
    static final AuthPlaybackTransitionViewModel_Factory INSTANCE = new AuthPlaybackTransitionViewModel_Factory();
  }
}
