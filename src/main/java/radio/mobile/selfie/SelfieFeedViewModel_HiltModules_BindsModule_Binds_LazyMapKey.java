package radio.mobile.selfie;

/**
 * Holds the lazy class key used by the {@link SelfieFeedViewModel} binding.
 */
public final class SelfieFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The class key name for {@link SelfieFeedViewModel}.
   */
  public static String lazyClassKeyName = "radio.mobile.selfie.SelfieFeedViewModel";

  /**
   * The key string must match this class's full name; this field is never assigned.
   */
  static SelfieFeedViewModel keepFieldType;
}
