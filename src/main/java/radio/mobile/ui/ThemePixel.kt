/*
 * Holds one RGB sample and rates it as a theme color, favoring saturated colors of middle
 * lightness.
 */
package radio.mobile.ui

import android.graphics.Color

import androidx.core.graphics.ColorUtils

import kotlin.math.abs

internal data class ThemePixel(
    val red: Int,
    val green: Int,
    val blue: Int,
) {
    fun toColorInt(): Int =
        Color.rgb(red, green, blue)

    fun saturation(): Float {
        val hsv = FloatArray(3)
        Color.colorToHSV(toColorInt(), hsv)
        return hsv[1]
    }

    fun lightness(): Float {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(toColorInt(), hsl)
        return hsl[2]
    }

    fun themeScore(): Float {
        val vivid = saturation()
        // Lightness 0.5 keeps full weight, while 0 or 1 cuts it by 30%, so saturation 0.8 at
        // lightness 1 scores 0.56.
        val usefulLightness = 1f - (abs(lightness() - 0.5f) / 0.5f) * 0.3f
        return vivid * usefulLightness
    }
}
