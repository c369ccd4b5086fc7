package radio.mobile.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "radio.mobile.android";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "0.1.0";

  // A run points the app at another server with -Dradio.base.url=...
  public static final String RADIO_BASE_URL = System.getProperty("radio.base.url", "https://radio-host.example");
}
