/*
 * Supplies a LastStationStore by taking an AndroidLastStationStore from the wrapped provider and
 * handing it to AppModule.INSTANCE.provideLastStationStore. Each get call asks that provider
 * again, so whether the same store comes back depends on the provider's scoping.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.station.AndroidLastStationStore;
import radio.mobile.station.LastStationStore;

public final class AppModule_ProvideLastStationStoreFactory implements Factory<LastStationStore> {
  private final Provider<AndroidLastStationStore> storeProvider;

  private AppModule_ProvideLastStationStoreFactory(
      Provider<AndroidLastStationStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public LastStationStore get() {
    return provideLastStationStore(storeProvider.get());
  }

  public static AppModule_ProvideLastStationStoreFactory create(
      Provider<AndroidLastStationStore> storeProvider) {
    return new AppModule_ProvideLastStationStoreFactory(storeProvider);
  }

  public static LastStationStore provideLastStationStore(AndroidLastStationStore store) {
    // checkNotNullFromProvides throws if the module method returns null, so this path never yields
    // a null LastStationStore.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLastStationStore(store));
  }
}
