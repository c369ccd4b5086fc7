/*
 * Names PublicShowcaseViewModel by its fully qualified class name for the ViewModel map key, with
 * a static field of that type referencing the class.
 */
package radio.mobile.showcase;

public final class PublicShowcaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PublicShowcaseViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.showcase.PublicShowcaseViewModel";
}
