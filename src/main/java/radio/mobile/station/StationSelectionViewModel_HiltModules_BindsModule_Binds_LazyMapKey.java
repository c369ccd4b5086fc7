package radio.mobile.station;

/**
 * Holds the lazy class key used by the {@link StationSelectionViewModel} binding.
 */
public final class StationSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The class key name for {@link StationSelectionViewModel}.
   */
  public static String lazyClassKeyName = "radio.mobile.station.StationSelectionViewModel";

  /**
   * The key string above must equal this class's full name; this field is never assigned.
   */
  static StationSelectionViewModel keepFieldType;
}
