/*
 * Derives an accent color from artwork and builds a dark palette around it. accentFromBitmap
 * samples a grid of opaque, mid-brightness pixels and reduces them by median cut to at most 16
 * averaged colors. It keeps the highest-scoring color only if its saturation is at least 0.10,
 * snaps it to one of eight fixed presets, then clamps it through normalizeAccent. paletteFor mixes
 * that accent, or fallbackAccent when it is null, with fixed dark colors to make four background
 * shades. Any step that finds no usable color returns null rather than a default.
 */
package radio.mobile.ui

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.core.graphics.ColorUtils
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

internal object ArtworkThemeColor {
    /**
     * Used whenever no accent is given or normalizeAccent finds a color too gray.
     */
    val fallbackAccent = Color(0xFFA855F7)

    fun paletteFor(accent: Color?): ArtworkThemePalette {
        // Each amount below is the share taken from the fixed dark color: 0.70 gives 30% accent
        // and 70% of 0xFF160821, so higher amounts give darker, less tinted shades.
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
        if (bitmap == null || bitmap.width <= 0 || bitmap.height <= 0) return null
        val candidates = themeCandidatePixels(bitmap)
        if (candidates.isEmpty()) return null
        val paletteColor = medianCut(candidates, maxColors = 16)
            .maxByOrNull { it.themeScore() }
            ?.takeIf { it.saturation() >= 0.10f }
            ?.toColorInt()
            ?: return null
        // Snapping keeps the final hue within the fixed preset set, while normalizeAccent still
        // adjusts its saturation and brightness.
        val mappedPreset = toWebRainbowPreset(paletteColor)
        return normalizeAccent(mappedPreset)
    }

    fun normalizeAccent(colorInt: Int): Color {
        val hsv = FloatArray(3)
        AndroidColor.colorToHSV(colorInt, hsv)
        // Near-gray colors give no meaningful hue, so they fall back to the default accent.
        if (hsv[1] < 0.18f) return fallbackAccent
        hsv[1] = hsv[1].coerceAtLeast(0.42f)
        // For example, a brightness value of 0.87 is lowered to 0.64; the luminance checks below
        // still darken any result brighter than 0.46 by 35% toward black.
        hsv[2] = hsv[2].coerceIn(0.34f, 0.64f)
        val color = Color(AndroidColor.HSVToColor(hsv))
        return when {
            color.luminance() > 0.46f -> color.blendWith(Color.Black, 0.35f)
            color.luminance() < 0.05f -> color.blendWith(Color.White, 0.18f)
            else -> color
        }
    }
}

private val WEB_RAINBOW_PRESETS = listOf(
    "orange" to AndroidColor.rgb(255, 69, 0),
    "blue" to AndroidColor.rgb(30, 144, 255),
    "purple" to AndroidColor.rgb(157, 78, 221),
    "green" to AndroidColor.rgb(16, 185, 129),
    "pink" to AndroidColor.rgb(236, 72, 153),
    "cyan" to AndroidColor.rgb(6, 182, 212),
    "red" to AndroidColor.rgb(239, 68, 68),
    "yellow" to AndroidColor.rgb(245, 158, 11),
)

internal fun Color.blendWith(other: Color, amount: Float): Color {
    return Color(ColorUtils.blendARGB(toArgbCompat(), other.toArgbCompat(), amount))
}

internal fun themeCandidatePixels(bitmap: Bitmap): List<ThemePixel> {
    // The step aims for about 30 samples per axis: a 300 px wide bitmap samples every 10th column,
    // and one under 30 px wide samples every column.
    val sampleStepX = max(1, bitmap.width / 30)
    val sampleStepY = max(1, bitmap.height / 30)
    val candidates = mutableListOf<ThemePixel>()
    for (x in 0 until bitmap.width step sampleStepX) {
        for (y in 0 until bitmap.height step sampleStepY) {
            val pixel = bitmap.getPixel(x, y)
            if (AndroidColor.alpha(pixel) < 128) continue
            val red = AndroidColor.red(pixel)
            val green = AndroidColor.green(pixel)
            val blue = AndroidColor.blue(pixel)
            // This is a plain channel average rather than perceptual luminance; (200, 100, 60)
            // averages 120 and is kept, while near-black and near-white pixels are skipped.
            val luminance = (red + green + blue) / 3
            if (luminance !in 30..220) continue
            candidates += ThemePixel(red, green, blue)
        }
    }
    return candidates
}

internal fun medianCut(pixels: List<ThemePixel>, maxColors: Int): List<ThemePixel> {
    if (pixels.isEmpty() || maxColors <= 0) return emptyList()
    val boxes = mutableListOf(ColorBox(pixels))
    // Splitting stops at maxColors boxes, at one box per pixel, or when the widest box returns no
    // split.
    while (boxes.size < maxColors && boxes.size < pixels.size) {
        val box = boxes.maxByOrNull { it.maxRange }
        val (left, right) = box?.split() ?: break
        boxes.remove(box)
        boxes += left
        boxes += right
    }
    return boxes
        .filter { it.pixels.isNotEmpty() }
        .map { it.average() }
}

// Snaps a color to the nearest preset by RGB distance.
internal fun toWebRainbowPreset(colorInt: Int): Int {
    return WEB_RAINBOW_PRESETS.minBy { (_, preset) -> colorDistance(colorInt, preset) }.second
}

private fun colorDistance(left: Int, right: Int): Double {
    val red = AndroidColor.red(left) - AndroidColor.red(right)
    val green = AndroidColor.green(left) - AndroidColor.green(right)
    val blue = AndroidColor.blue(left) - AndroidColor.blue(right)
    return sqrt(red.toDouble().pow(2) + green.toDouble().pow(2) + blue.toDouble().pow(2))
}

/**
 * Scales each 0..1 channel to 0..255 by truncation so ColorUtils can blend integer ARGB values.
 */
private fun Color.toArgbCompat(): Int {
    return AndroidColor.argb(
        (alpha * 255).toInt(),
        (red * 255).toInt(),
        (green * 255).toInt(),
        (blue * 255).toInt(),
    )
}
