package radio.mobile.selfie;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link SelfieFeedViewModel} in the {@link ViewModel} map.
 */
public final class SelfieFeedViewModel_HiltModules {
  private SelfieFeedViewModel_HiltModules() {
  }

  /**
   * Binds {@link SelfieFeedViewModel} as a {@link ViewModel} keyed by its class.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No new factory is added here: lookups under this class key reuse the view model's own
     * binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SelfieFeedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SelfieFeedViewModel vm);
  }

  /**
   * Marks the {@link SelfieFeedViewModel} key as present in the map.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelfieFeedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters, so the value is always true.
      return true;
    }
  }
}
