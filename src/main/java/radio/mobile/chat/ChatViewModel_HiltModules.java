/*
 * Registers ChatViewModel in Hilt's view-model maps, keyed by class. BindsModule binds the
 * concrete view model into the ViewModel map. KeyModule adds an entry under the same key to the
 * key-set map. Both use LazyClassKey, so the key is carried as a class-name string and not as a
 * class literal.
 */
package radio.mobile.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatViewModel_HiltModules {
  /**
   * The private constructor stops this outer holder from being instantiated, since it only groups
   * the two modules.
   */
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value carries no meaning beyond marking the key as present; the map key is what
      // matters.
      return true;
    }
  }
}
