/*
 * Records AppViewModel's class name as the string key for the key set entry.
 */
package radio.mobile.app;

public final class AppViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.app.AppViewModel";
}
