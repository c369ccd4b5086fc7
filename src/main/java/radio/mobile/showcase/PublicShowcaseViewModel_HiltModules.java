/*
 * Registers PublicShowcaseViewModel under its class key in two maps: BindsModule puts the view
 * model into a map of ViewModel, and KeyModule puts true into a map of Boolean under the same key.
 * Private constructors keep all three classes from being instantiated.
 */
package radio.mobile.showcase;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PublicShowcaseViewModel_HiltModules {
  private PublicShowcaseViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(PublicShowcaseViewModel.class)
    public abstract ViewModel binds(PublicShowcaseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(PublicShowcaseViewModel.class)
    public static boolean provide() {
      // The value is always true, so presence of the key is what marks the view model as
      // registered.
      return true;
    }
  }
}
