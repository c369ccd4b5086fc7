package radio.mobile.ui

/** A brand preset: id, label, base colour. */
data class BrandPreset(val id: String, val name: String, val base: Int)
