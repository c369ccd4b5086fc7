/*
 * Registers AuthPlaybackTransitionViewModel with Hilt's view model maps: BindsModule maps its
 * class key to the instance as a ViewModel, and KeyModule records the same key in the key set.
 */
package radio.mobile.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthPlaybackTransitionViewModel_HiltModules {
  private AuthPlaybackTransitionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * A Binds method needs no body; Dagger fills this map entry from the view model's own binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuthPlaybackTransitionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthPlaybackTransitionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthPlaybackTransitionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
