/*
 * Gives the fully qualified name of PublicShowcaseViewModel as the key string for the Boolean map
 * entry, and keeps a typed field referencing the class.
 */
package radio.mobile.showcase;

public final class PublicShowcaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PublicShowcaseViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.showcase.PublicShowcaseViewModel";
}
