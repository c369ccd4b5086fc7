/*
 * Creates AndroidLastStationStore objects from a Context taken from the wrapped provider. Each get
 * builds a new store, and newInstance allows construction when a Context is already at hand.
 */
package radio.mobile.station;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidLastStationStore_Factory implements Factory<AndroidLastStationStore> {
  private final Provider<Context> contextProvider;

  private AndroidLastStationStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidLastStationStore get() {
    // The Context is fetched on every call, so each new store receives whatever Context the
    // provider currently returns.
    return newInstance(contextProvider.get());
  }

  public static AndroidLastStationStore_Factory create(Provider<Context> contextProvider) {
    return new AndroidLastStationStore_Factory(contextProvider);
  }

  public static AndroidLastStationStore newInstance(Context context) {
    return new AndroidLastStationStore(context);
  }
}
