package radio.mobile.station;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Modules that register {@link StationSelectionViewModel} in the {@link ViewModel} map.
 */
public final class StationSelectionViewModel_HiltModules {
  private StationSelectionViewModel_HiltModules() {
  }

  /**
   * Binds {@link StationSelectionViewModel} as a {@link ViewModel} keyed by its class.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This adds no separate factory; requests under this class key reuse the view model's existing
     * binding, so the two stay in step.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StationSelectionViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(StationSelectionViewModel vm);
  }

  /**
   * Marks the {@link StationSelectionViewModel} key as present in the map.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StationSelectionViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key's presence matters to the map, so the value is always true.
      return true;
    }
  }
}
