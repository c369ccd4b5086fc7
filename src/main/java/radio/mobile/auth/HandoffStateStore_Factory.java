/*
 * Builds HandoffStateStore for Dagger from an Android Context provider, resolving the Context on
 * each get call and passing it to the constructor.
 */
package radio.mobile.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HandoffStateStore_Factory implements Factory<HandoffStateStore> {
  private final Provider<Context> contextProvider;

  private HandoffStateStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HandoffStateStore get() {
    // Each call builds a new store; any sharing has to come from how this binding is scoped.
    return newInstance(contextProvider.get());
  }

  public static HandoffStateStore_Factory create(Provider<Context> contextProvider) {
    return new HandoffStateStore_Factory(contextProvider);
  }

  public static HandoffStateStore newInstance(Context context) {
    return new HandoffStateStore(context);
  }
}
