/*
 * Creates AndroidListeningIntentStore objects from a Context obtained through the wrapped
 * provider. Nothing is cached, so every get produces a new store, and newInstance builds one
 * directly from a given Context.
 */
package radio.mobile.station;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidListeningIntentStore_Factory implements Factory<AndroidListeningIntentStore> {
  private final Provider<Context> contextProvider;

  private AndroidListeningIntentStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidListeningIntentStore get() {
    // The Context is looked up on each call rather than captured by create, so the store always
    // gets the provider's current value.
    return newInstance(contextProvider.get());
  }

  public static AndroidListeningIntentStore_Factory create(Provider<Context> contextProvider) {
    return new AndroidListeningIntentStore_Factory(contextProvider);
  }

  public static AndroidListeningIntentStore newInstance(Context context) {
    return new AndroidListeningIntentStore(context);
  }
}
