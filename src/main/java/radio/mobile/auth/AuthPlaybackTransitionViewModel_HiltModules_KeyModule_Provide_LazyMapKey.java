/*
 * Keeps AuthPlaybackTransitionViewModel's class name as the string key for its key set entry.
 */
package radio.mobile.auth;

public final class AuthPlaybackTransitionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthPlaybackTransitionViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.auth.AuthPlaybackTransitionViewModel";
}
