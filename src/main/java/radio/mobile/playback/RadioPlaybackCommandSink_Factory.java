/*
 * Builds RadioPlaybackCommandSink objects through its no-argument constructor. create returns one
 * shared factory from InstanceHolder, while each get still builds a new sink.
 */
package radio.mobile.playback;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RadioPlaybackCommandSink_Factory implements Factory<RadioPlaybackCommandSink> {
  @Override
  public RadioPlaybackCommandSink get() {
    return newInstance();
  }

  public static RadioPlaybackCommandSink_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RadioPlaybackCommandSink newInstance() {
    return new RadioPlaybackCommandSink();
  }

  private static final class InstanceHolder {
    static final RadioPlaybackCommandSink_Factory INSTANCE = new RadioPlaybackCommandSink_Factory();
  }
}
