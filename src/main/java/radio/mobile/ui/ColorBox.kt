/*
 * Holds a group of pixels for color reduction. split sorts the pixels along whichever channel has
 * the widest spread and cuts the sorted list at its index midpoint. average collapses a box to one
 * rounded mean color.
 */
package radio.mobile.ui

import kotlin.math.roundToInt

internal data class ColorBox(val pixels: List<ThemePixel>) {
    val redRange get() = pixels.maxOf { it.red } - pixels.minOf { it.red }
    val greenRange get() = pixels.maxOf { it.green } - pixels.minOf { it.green }
    val blueRange get() = pixels.maxOf { it.blue } - pixels.minOf { it.blue }
    val maxRange get() = maxOf(redRange, greenRange, blueRange)

    fun split(): Pair<ColorBox, ColorBox>? {
        // The size check runs first, so maxOf is never reached on an empty list. A box that
        // returns null, having one pixel or none or every channel constant, cannot be cut further.
        if (pixels.size <= 1 || maxRange == 0) return null
        // Ties favor red, then green: ranges 40, 40 and 10 sort by red.
        val sorted = when (maxRange) {
            redRange -> pixels.sortedBy { it.red }
            greenRange -> pixels.sortedBy { it.green }
            else -> pixels.sortedBy { it.blue }
        }
        // With odd counts the second half is larger: 5 pixels give boxes of 2 and 3.
        val midpoint = sorted.size / 2
        return ColorBox(sorted.take(midpoint)) to ColorBox(sorted.drop(midpoint))
    }

    fun average(): ThemePixel {
        // Coercing to 1 lets an empty box average to 0 in each channel.
        val count = pixels.size.coerceAtLeast(1)
        return ThemePixel(
            red = (pixels.sumOf { it.red }.toFloat() / count).roundToInt(),
            green = (pixels.sumOf { it.green }.toFloat() / count).roundToInt(),
            blue = (pixels.sumOf { it.blue }.toFloat() / count).roundToInt()
        )
    }
}
