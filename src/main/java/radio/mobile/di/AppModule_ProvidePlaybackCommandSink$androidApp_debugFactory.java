/*
 * Supplies the PlaybackCommandSink binding by passing a RadioPlaybackCommandSink into the matching
 * AppModule.INSTANCE provide method. Each get call takes that sink from the stored provider. A
 * null return throws through checkNotNullFromProvides. The class name and both method names carry
 * the same suffix as the module method they call.
 */
package radio.mobile.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import radio.mobile.playback.PlaybackCommandSink;
import radio.mobile.playback.RadioPlaybackCommandSink;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvidePlaybackCommandSink$androidApp_debugFactory implements Factory<PlaybackCommandSink> {
  private final Provider<RadioPlaybackCommandSink> sinkProvider;

  private AppModule_ProvidePlaybackCommandSink$androidApp_debugFactory(
      Provider<RadioPlaybackCommandSink> sinkProvider) {
    this.sinkProvider = sinkProvider;
  }

  @Override
  public PlaybackCommandSink get() {
    return providePlaybackCommandSink$androidApp_debug(sinkProvider.get());
  }

  public static AppModule_ProvidePlaybackCommandSink$androidApp_debugFactory create(
      Provider<RadioPlaybackCommandSink> sinkProvider) {
    return new AppModule_ProvidePlaybackCommandSink$androidApp_debugFactory(sinkProvider);
  }

  public static PlaybackCommandSink providePlaybackCommandSink$androidApp_debug(
      RadioPlaybackCommandSink sink) {
    // The module method is called on the AppModule.INSTANCE singleton, so no module object is
    // created here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePlaybackCommandSink$androidApp_debug(sink));
  }
}
