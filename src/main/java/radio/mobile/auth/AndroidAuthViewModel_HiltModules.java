/*
 * Registers AndroidAuthViewModel with Hilt: BindsModule puts it into the view model map as a
 * ViewModel under its class key, and KeyModule adds the same key to the key set.
 */
package radio.mobile.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AndroidAuthViewModel_HiltModules {
  private AndroidAuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AndroidAuthViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AndroidAuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant marker; only the presence of the key matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AndroidAuthViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
