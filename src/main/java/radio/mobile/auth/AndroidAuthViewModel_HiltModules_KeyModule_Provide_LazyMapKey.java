/*
 * Stores AndroidAuthViewModel's class name as the string key for its key set entry.
 */
package radio.mobile.auth;

public final class AndroidAuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AndroidAuthViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.auth.AndroidAuthViewModel";
}
