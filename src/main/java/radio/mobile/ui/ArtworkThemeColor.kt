package radio.mobile.ui

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

internal object ArtworkThemeColor {
    val fallbackAccent = Color(0xFFA855F7)

    fun paletteFor(accent: Color?): ArtworkThemePalette {
        val base = accent ?: fallbackAccent
        return ArtworkThemePalette(
            accent = base,
            backgroundTop = base.blendWith(Color(0xFF160821), 0.70f),
            backgroundMid = base.blendWith(Color(0xFF09020F), 0.84f),
            backgroundBottom = base.blendWith(Color(0xFF050109), 0.92f),
            surfaceVariant = base.blendWith(Color(0xFF2A123D), 0.64f),
        )
    }

    fun accentFromBitmap(bitmap: Bitmap?): Color? {
        // A null bitmap or one with no width or height yields null, so callers fall back to
        // fallbackAccent through paletteFor.
        if (bitmap == null || bitmap.width <= 0 || bitmap.height <= 0) return null
        val candidates = themeCandidatePixels(bitmap)
        if (candidates.isEmpty()) return null
        val paletteColor = medianCut(candidates, maxColors = 16)
            .maxByOrNull { it.themeScore() }
            ?.takeIf { it.saturation() >= 0.10f }
            ?.toColorInt()
            ?: return null
        // The accent is always one of the eight presets after normalizing, never the raw artwork
        // color.
        val mappedPreset = toWebRainbowPreset(paletteColor)
        return normalizeAccent(mappedPreset)
    }

    fun normalizeAccent(colorInt: Int): Color {
        val hsv = FloatArray(3)
        AndroidColor.colorToHSV(colorInt, hsv)
        // Presets below 0.18 saturation return fallbackAccent rather than being boosted.
        if (hsv[1] < 0.18f) return fallbackAccent
        hsv[1] = hsv[1].coerceAtLeast(0.42f)
        hsv[2] = hsv[2].coerceIn(0.34f, 0.64f)
        val color = Color(AndroidColor.HSVToColor(hsv))
        // Luminance is corrected again after clamping value into 0.34..0.64.
        return when {
            color.luminance() > 0.46f -> color.blendWith(Color.Black, 0.35f)
            color.luminance() < 0.05f -> color.blendWith(Color.White, 0.18f)
            else -> color
        }
    }
}
