/*
 * Builds PlaybackController objects from a Context and a PlaybackCommandSink, each taken from its
 * own stored provider. get resolves both providers and calls newInstance, which runs the
 * constructor. create wraps the two providers, and newInstance accepts values already in hand.
 */
package radio.mobile.playback;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlaybackController_Factory implements Factory<PlaybackController> {
  private final Provider<Context> contextProvider;

  private final Provider<PlaybackCommandSink> commandSinkProvider;

  private PlaybackController_Factory(Provider<Context> contextProvider,
      Provider<PlaybackCommandSink> commandSinkProvider) {
    this.contextProvider = contextProvider;
    this.commandSinkProvider = commandSinkProvider;
  }

  @Override
  public PlaybackController get() {
    // Both providers are read on each call, the context first, so every get returns a new
    // controller.
    return newInstance(contextProvider.get(), commandSinkProvider.get());
  }

  public static PlaybackController_Factory create(Provider<Context> contextProvider,
      Provider<PlaybackCommandSink> commandSinkProvider) {
    return new PlaybackController_Factory(contextProvider, commandSinkProvider);
  }

  public static PlaybackController newInstance(Context context, PlaybackCommandSink commandSink) {
    return new PlaybackController(context, commandSink);
  }
}
