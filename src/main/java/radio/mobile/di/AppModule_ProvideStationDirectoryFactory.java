/*
 * Supplies a StationDirectory by fetching an AndroidStationDirectory from the wrapped provider and
 * passing it to AppModule.INSTANCE.provideStationDirectory. Nothing is cached here: each get
 * re-queries the provider, so any single-instance behaviour must come from that provider.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.station.AndroidStationDirectory;
import radio.mobile.station.StationDirectory;

public final class AppModule_ProvideStationDirectoryFactory implements Factory<StationDirectory> {
  private final Provider<AndroidStationDirectory> directoryProvider;

  private AppModule_ProvideStationDirectoryFactory(
      Provider<AndroidStationDirectory> directoryProvider) {
    this.directoryProvider = directoryProvider;
  }

  @Override
  public StationDirectory get() {
    return provideStationDirectory(directoryProvider.get());
  }

  public static AppModule_ProvideStationDirectoryFactory create(
      Provider<AndroidStationDirectory> directoryProvider) {
    return new AppModule_ProvideStationDirectoryFactory(directoryProvider);
  }

  public static StationDirectory provideStationDirectory(AndroidStationDirectory directory) {
    // The static form lets callers that already hold an AndroidStationDirectory skip the provider,
    // and it still fails fast on a null module result.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStationDirectory(directory));
  }
}
