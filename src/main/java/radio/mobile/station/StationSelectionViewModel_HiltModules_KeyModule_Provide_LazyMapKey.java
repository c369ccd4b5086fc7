package radio.mobile.station;

/**
 * Holds the lazy class key used by the {@link StationSelectionViewModel} key entry.
 */
public final class StationSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The class key name for {@link StationSelectionViewModel}.
   */
  public static String lazyClassKeyName = "radio.mobile.station.StationSelectionViewModel";

  /**
   * The key string must equal this view model's full name; this field is never assigned.
   */
  static StationSelectionViewModel keepFieldType;
}
