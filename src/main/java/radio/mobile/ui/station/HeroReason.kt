/*
 * Names why a station holds the flagship slot, each paired with the caption text shown for it.
 */
package radio.mobile.ui.station

/**
 * Why the flagship slot holds its station — the thin reason line shown under
 * the card. [OffAir] carries no caption.
 */
enum class HeroReason(val label: String) {
  LeftOff("where you left off"),
  MostListeners("most listeners right now"),
  OffAir(""),
}
