package radio.mobile.ui.station

import androidx.compose.ui.graphics.Color

/** Picker accent and glow colors. */
data class PickerTheme private constructor(
  val accent: Color,
  val glow: Color,
)
