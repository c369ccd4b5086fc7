/*
 * Builds ChatViewModel objects for Dagger. Each get call reads a MobileConfig from the stored
 * provider and passes it to newInstance, so every call returns a new view model. create wraps a
 * provider in a factory, and newInstance builds a view model from a config that is already in
 * hand.
 */
package radio.mobile.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import radio.mobile.model.MobileConfig;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<MobileConfig> configProvider;

  private ChatViewModel_Factory(Provider<MobileConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public ChatViewModel get() {
    // The config is resolved on each get call rather than when the factory is built, so getting
    // the provider's value is deferred until a view model is requested.
    return newInstance(configProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<MobileConfig> configProvider) {
    return new ChatViewModel_Factory(configProvider);
  }

  public static ChatViewModel newInstance(MobileConfig config) {
    return new ChatViewModel(config);
  }
}
