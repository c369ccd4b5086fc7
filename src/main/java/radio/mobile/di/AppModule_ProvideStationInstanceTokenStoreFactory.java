/*
 * Supplies a StationInstanceTokenStore by taking an AndroidStationInstanceTokenStore from the
 * wrapped provider and routing it through AppModule.INSTANCE.provideStationInstanceTokenStore. The
 * constructor is private, so create is the only way in. Each get calls the provider afresh, so
 * reuse of one store depends entirely on how that provider is scoped.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.station.AndroidStationInstanceTokenStore;
import radio.mobile.station.StationInstanceTokenStore;

public final class AppModule_ProvideStationInstanceTokenStoreFactory implements Factory<StationInstanceTokenStore> {
  private final Provider<AndroidStationInstanceTokenStore> storeProvider;

  private AppModule_ProvideStationInstanceTokenStoreFactory(
      Provider<AndroidStationInstanceTokenStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public StationInstanceTokenStore get() {
    return provideStationInstanceTokenStore(storeProvider.get());
  }

  public static AppModule_ProvideStationInstanceTokenStoreFactory create(
      Provider<AndroidStationInstanceTokenStore> storeProvider) {
    return new AppModule_ProvideStationInstanceTokenStoreFactory(storeProvider);
  }

  public static StationInstanceTokenStore provideStationInstanceTokenStore(
      AndroidStationInstanceTokenStore store) {
    // checkNotNullFromProvides throws when the module method returns null, so a null store never
    // reaches a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStationInstanceTokenStore(store));
  }
}
