package radio.mobile.selfie;

/**
 * Holds the lazy class key used by the {@link SelfieFeedViewModel} key entry.
 */
public final class SelfieFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The class key name for {@link SelfieFeedViewModel}.
   */
  public static String lazyClassKeyName = "radio.mobile.selfie.SelfieFeedViewModel";

  /**
   * The key string must equal this type's full name; this field is never assigned.
   */
  static SelfieFeedViewModel keepFieldType;
}
