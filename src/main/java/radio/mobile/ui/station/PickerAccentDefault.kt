package radio.mobile.ui.station

import androidx.compose.runtime.compositionLocalOf

/** Accent color the picker reads; defaults to [PLAY_RED]. */
val LocalPickerAccent = compositionLocalOf { PLAY_RED }
