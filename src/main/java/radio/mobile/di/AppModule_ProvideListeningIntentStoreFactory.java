/*
 * Supplies a ListeningIntentStore by pulling an AndroidListeningIntentStore from the wrapped
 * provider and passing it through AppModule.INSTANCE.provideListeningIntentStore. Instances come
 * only from create, and every get repeats the provider lookup rather than caching a result.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.station.AndroidListeningIntentStore;
import radio.mobile.station.ListeningIntentStore;

public final class AppModule_ProvideListeningIntentStoreFactory implements Factory<ListeningIntentStore> {
  private final Provider<AndroidListeningIntentStore> storeProvider;

  private AppModule_ProvideListeningIntentStoreFactory(
      Provider<AndroidListeningIntentStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ListeningIntentStore get() {
    return provideListeningIntentStore(storeProvider.get());
  }

  public static AppModule_ProvideListeningIntentStoreFactory create(
      Provider<AndroidListeningIntentStore> storeProvider) {
    return new AppModule_ProvideListeningIntentStoreFactory(storeProvider);
  }

  public static ListeningIntentStore provideListeningIntentStore(AndroidListeningIntentStore store) {
    // A null return from the module method makes checkNotNullFromProvides throw, so callers never
    // see null here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideListeningIntentStore(store));
  }
}
