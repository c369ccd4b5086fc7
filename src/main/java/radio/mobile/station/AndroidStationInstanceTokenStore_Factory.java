/*
 * Creates AndroidStationInstanceTokenStore objects from a Context taken from the wrapped provider.
 * Each get constructs a fresh store, so any sharing of one token store must come from scoping
 * outside this class, and newInstance builds directly from a given Context.
 */
package radio.mobile.station;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidStationInstanceTokenStore_Factory implements Factory<AndroidStationInstanceTokenStore> {
  private final Provider<Context> contextProvider;

  private AndroidStationInstanceTokenStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidStationInstanceTokenStore get() {
    // The Context is requested again on every call instead of being stored when the factory is
    // created.
    return newInstance(contextProvider.get());
  }

  public static AndroidStationInstanceTokenStore_Factory create(
      Provider<Context> contextProvider) {
    return new AndroidStationInstanceTokenStore_Factory(contextProvider);
  }

  public static AndroidStationInstanceTokenStore newInstance(Context context) {
    return new AndroidStationInstanceTokenStore(context);
  }
}
