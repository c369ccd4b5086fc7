package radio.mobile.ui.station

import androidx.compose.runtime.compositionLocalOf
import radio.mobile.ui.PLAY_RED

/** Accent color the picker reads; defaults to [PLAY_RED]. */
val LocalPickerAccent = compositionLocalOf { PLAY_RED }
