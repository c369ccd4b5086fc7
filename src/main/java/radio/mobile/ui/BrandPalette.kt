/*
 * Maps a track's dominant colour to one of a fixed, ordered table of named presets, and to a
 * background glow colour. Colours arrive as packed ARGB ints and are converted to OKLab/OKLch.
 * Chromatic colours are matched by the shortest hue gap, and near-grey ones by OKLab distance.
 * pick and nextShown decide the primary accent, and pickSecondary and reconcileSecondary derive a
 * contrasting second one; closest, reconcile and neighbour are the helpers they fall back on.
 * Every function is pure: the object holds only constant tables and thresholds, so callers keep
 * the currently shown preset and pass it back in on each call.
 */
package radio.mobile.ui

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cbrt
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Visible-brand palette engine: the rails take the track's dominant hue,
 * snapped to one of a fixed set of named presets, and the background gets a
 * faint glow of that hue.
 *
 * Colour math is done in OKLch (perceptually uniform, so "closeness" matches
 * what the eye sees). Chromatic colours snap by hue; near-grey colours fall
 * back to OKLab Euclidean distance. Rounding mirrors JS `Math.round`.
 *
 * Presets are explicit ordered tables. The Christmas set is an alternative
 * holiday table selectable through [PALETTE_SETS].
 */
object BrandPalette {

    // --- ordered preset tables (single source of truth) --------------------------

    /** The classic preset wheel. */
    val DEFAULT_PRESETS: List<BrandPreset> = listOf(
        BrandPreset("orange", "Orange", 0xFFFF4500.toInt()),
        BrandPreset("amber", "Amber", 0xFFF69E05.toInt()),
        BrandPreset("yellow", "Yellow", 0xFFF1CB1C.toInt()),
        BrandPreset("lime", "Lime", 0xFFA2D128.toInt()),
        BrandPreset("green", "Green", 0xFF3FC168.toInt()),
        BrandPreset("teal", "Teal", 0xFF14C2AB.toInt()),
        BrandPreset("cyan", "Cyan", 0xFF00C0D7.toInt()),
        BrandPreset("blue", "Blue", 0xFF0593E6.toInt()),
        BrandPreset("indigo", "Indigo", 0xFF636FEF.toInt()),
        BrandPreset("purple", "Purple", 0xFFA45AE9.toInt()),
        BrandPreset("pink", "Pink", 0xFFE253AE.toInt()),
        BrandPreset("red", "Red", 0xFFED4B43.toInt()),
    )

    /** The holiday preset table. */
    val CHRISTMAS_PRESETS: List<BrandPreset> = listOf(
        BrandPreset("red", "Christmas Red", 0xFFDE3B3D.toInt()),
        BrandPreset("ember", "Ember", 0xFFD55C13.toInt()),
        BrandPreset("gold", "Gold", 0xFFEAB532.toInt()),
        BrandPreset("tinsel", "Tinsel", 0xFFDED66A.toInt()),
        BrandPreset("holly", "Holly", 0xFF589A28.toInt()),
        BrandPreset("evergreen", "Evergreen", 0xFF2A904B.toInt()),
        BrandPreset("pine", "Pine", 0xFF228D77.toInt()),
        BrandPreset("frost", "Frost", 0xFF84D3E1.toInt()),
        BrandPreset("ice", "Ice Blue", 0xFF70B6E7.toInt()),
        BrandPreset("midnight", "Midnight", 0xFF676ED1.toInt()),
        BrandPreset("plum", "Plum", 0xFFA258AE.toInt()),
        BrandPreset("cranberry", "Cranberry", 0xFFCB3E6C.toInt()),
    )

    /** Palette set key → preset table. */
    val PALETTE_SETS: Map<String, List<BrandPreset>> = mapOf(
        "default" to DEFAULT_PRESETS,
        "christmas" to CHRISTMAS_PRESETS,
    )

    /** Unknown sets fall back to the classic wheel. */
    fun presetsFor(paletteSet: String?): List<BrandPreset> =
        PALETTE_SETS[paletteSet] ?: DEFAULT_PRESETS

    /** Default fallback accent: the first preset of the classic wheel. */
    val FALLBACK: BrandPreset = DEFAULT_PRESETS.first()

    // --- picking -----------------------------------------------------------------

    /** Below this OKLab chroma a colour is grey and has no hue to theme from. */
    const val MIN_THEME_CHROMA = 0.03

    /**
     * Pick the accent for a dominant hue from [presets]: the hue-nearest
     * member. A near-grey dominant has no hue to snap to → null (caller keeps
     * the current accent). [currentShownId] is skipped so the pick moves off
     * the currently shown preset when another candidate exists.
     */
    fun pick(dominant: Int, presets: List<BrandPreset>, currentShownId: String? = null): BrandPreset? {
        // A dominant whose OKLch chroma is under the threshold has no usable hue, so null is
        // returned and closest is never reached.
        if (oklch(dominant).c < MIN_THEME_CHROMA) return null
        // ifEmpty restores the full list when filtering removed everything, for example a
        // one-preset table whose only entry is already shown. That preset is then returned again
        // rather than null.
        val candidates = presets.filter { it.id != currentShownId }.ifEmpty { presets }
        // The dominant is chromatic here, so closest always takes its hue branch. On a hue tie the
        // earlier preset in table order wins, because minByOrNull keeps the first minimum.
        return closest(dominant, candidates)
    }

    // --- secondary highlight (player seek bar) -----------------------------------

    /** Minimum hue separation, in degrees, for a secondary accent. */
    const val SECONDARY_MIN_HUE_GAP = 40.0

    /**
     * The second, contrasting accent. Prefers the image's second colour
     * ([second]) when it's chromatic, snapped into [presets] excluding
     * [primary]; otherwise derives a partner a few preset steps around the
     * wheel from the primary.
     */
    fun pickSecondary(second: Int?, presets: List<BrandPreset>, primary: BrandPreset): BrandPreset {
        // The second colour is used only when it has a hue; a grey or missing one goes straight to
        // the wheel neighbour.
        if (second != null && oklch(second).c >= MIN_THEME_CHROMA) {
            val candidates = presets.filter { it.id != primary.id }.ifEmpty { presets }
            // closest returns null only for an empty candidate list, and control then falls
            // through to neighbour.
            closest(second, candidates)?.let { return it }
        }
        // With the default two steps, the partner sits two places around the hue-sorted wheel from
        // the primary.
        return neighbour(primary, presets)
    }

    /**
     * The preset [steps] positions around [presets]'s hue wheel from [preset].
     * Positive [steps] goes up the wheel; negative goes down. A preset not in
     * the wheel yields the wheel's first entry.
     */
    fun neighbour(preset: BrandPreset, presets: List<BrandPreset>, steps: Int = 2): BrandPreset {
        // The wheel is ordered by the OKLch hue of each base, not by table order, so steps move
        // between hue-adjacent presets. The sort is redone on every call.
        val wheel = presets.sortedBy { oklch(it.base).h }
        val i = wheel.indexOfFirst { it.id == preset.id }
        if (i < 0) return wheel.first()
        val n = wheel.size
        // Kotlin's % keeps the sign of the dividend, so the added n and the second % wrap
        // negatives. With 12 presets, i = 0 and steps = -2 gives (-2 % 12 + 12) % 12 = 10, and i =
        // 11 with steps = 2 gives 1.
        return wheel[((i + steps) % n + n) % n]
    }

    /**
     * Re-derive the secondary accent against [presets]: keep [shown] when it's
     * in the set and differs from [primary], otherwise snap it to the nearest
     * non-primary preset, falling back to the primary's wheel neighbour.
     */
    fun reconcileSecondary(shown: BrandPreset?, primary: BrandPreset, presets: List<BrandPreset>): BrandPreset {
        // Membership uses data-class equality on id, name and base. The holiday preset with id
        // "red" is therefore not in the classic table, because its name differs, and it gets
        // re-snapped.
        if (shown != null && shown in presets && shown.id != primary.id) return shown
        val others = presets.filter { it.id != primary.id }
        // others is empty when the set holds only the primary; closest then returns null and the
        // neighbour fallback runs.
        if (shown != null) closest(shown.base, others)?.let { return it }
        return neighbour(primary, presets)
    }

    // --- pure decision core ------------------------------------------------------

    /**
     * Per-track primary-accent decision, pure and side-effect-free. No
     * dominant colour re-derives [shown] against [presets]; a dominant snaps
     * hue-nearest into the set skipping the currently shown preset; a dominant
     * with no hue keeps the shown preset if it's in the set.
     */
    fun nextShown(shown: BrandPreset?, dominant: Int?, presets: List<BrandPreset>): BrandPreset? {
        // inSet is the shown preset only when it belongs to this table; it is the entry pick skips
        // and the one a grey dominant keeps.
        val inSet = if (shown != null && shown in presets) shown else null
        // Passing shown rather than inSet lets reconcile snap a preset from another table to its
        // nearest match in this one.
        if (dominant == null) return reconcile(shown, presets)
        // A grey dominant makes pick return null, so an in-set preset stays. If shown came from
        // another table, the result is null.
        return pick(dominant, presets, inSet?.id) ?: inSet
    }

    /**
     * Keep a preset already in [presets]; otherwise re-derive by hue.
     * Returns null when nothing is shown.
     */
    fun reconcile(shown: BrandPreset?, presets: List<BrandPreset>): BrandPreset? {
        if (shown == null) return null
        if (shown in presets) return shown
        // An out-of-set preset is matched by its base colour, so switching tables maps a classic
        // preset to the hue-nearest holiday one.
        return closest(shown.base, presets)
    }

    /**
     * Nearest preset to [color]. Chromatic colours match on OKLCH hue;
     * low-chroma neutrals fall back to OKLab Euclidean distance.
     */
    fun closest(color: Int, presets: List<BrandPreset>): BrandPreset? =
        if (oklch(color).c >= MIN_THEME_CHROMA) {
            // Hues are compared with hueGap, so hues on either side of 0/360 count as close.
            presets.minByOrNull { hueGap(oklch(color).h, oklch(it.base).h) }
        } else {
            // Neutral colours have unstable hue angles, so the whole-colour OKLab distance,
            // including lightness, decides instead.
            presets.minByOrNull { oklabDistance(color, it.base) }
        }

    /**
     * The background glow colour for a dominant hue: fixed lightness and
     * capped chroma, so only the hue varies per track. Returns null for a
     * missing or near-grey dominant.
     */
    fun glowFor(dominant: Int?): Int? {
        if (dominant == null) return null
        // Destructuring uses the Oklch data class's component functions in l, c, h order.
        val (_, c, h) = oklch(dominant)
        if (c < MIN_THEME_CHROMA) return null
        // Chroma is capped, not fixed. A dominant with chroma 0.2 glows at 0.12, while one with
        // 0.05 keeps 0.05.
        return oklchToColor(0.45, min(c, 0.12), h)
    }

    /** Saturation (HSL) weighted by closeness to mid-luma. */
    internal fun themeScore(color: Int): Double {
        val (_, s, l) = rgbToHsl(color)
        // The penalty is 0 at l = 50 and 1 at l = 0 or 100. For example, s = 80 and l = 75 give a
        // penalty of 0.5 and a score of 80 × 0.85 = 68.
        val lightnessPenalty = abs(l - 50) / 50.0
        return s * (1 - 0.3 * lightnessPenalty)
    }

    /** HSL saturation ≥ 10 (drops slate/grey). */
    internal fun isColourful(color: Int): Boolean = rgbToHsl(color).second >= 10

    /** sRGB → HSL (h 0-360, s 0-100, l 0-100), rounded like JS Math.round. */
    internal fun rgbToHsl(color: Int): Triple<Int, Int, Int> {
        val r = red(color) / 255.0
        val g = green(color) / 255.0
        val b = blue(color) / 255.0
        val mx = max(r, max(g, b))
        val mn = min(r, min(g, b))
        var h = 0.0
        var s = 0.0
        val l = (mx + mn) / 2.0
        // Equal channels mean grey, so hue and saturation stay 0.
        if (mx != mn) {
            val d = mx - mn
            // Saturation uses a different denominator above mid-lightness so that it stays within
            // 0..1.
            s = if (l > 0.5) d / (2 - mx - mn) else d / (mx + mn)
            // when matches in order, so if r ties g or b for the maximum, the r formula is used.
            h = when (mx) {
                // Adding 6 when g < b keeps the red-sector hue non-negative. Pure magenta (1, 0,
                // 1) gives (−1 + 6) / 6, which becomes 300°.
                r -> ((g - b) / d + if (g < b) 6 else 0) / 6
                g -> ((b - r) / d + 2) / 6
                else -> ((r - g) / d + 4) / 6
            }
        }
        // Fractions become degrees and percentages; for example, a hue fraction of 0.5 gives 180.
        return Triple(jsRound(h * 360), jsRound(s * 100), jsRound(l * 100))
    }

    /** sRGB → OKLab components [L, a, b] (Ottosson matrices). */
    internal fun oklab(color: Int): DoubleArray {
        // Channels are linearised first, because the matrices act on linear light, not on
        // gamma-encoded sRGB values.
        val r = srgbToLinear(red(color))
        val g = srgbToLinear(green(color))
        val b = srgbToLinear(blue(color))
        val l0 = 0.4122214708 * r + 0.5363325363 * g + 0.0514459929 * b
        val m0 = 0.2119034982 * r + 0.6806995451 * g + 0.1073969566 * b
        val s0 = 0.0883024619 * r + 0.2817188376 * g + 0.6299787005 * b
        // The cube roots are the nonlinear step between the two matrices; the second matrix then
        // yields L, a and b.
        val l = cbrt(l0)
        val m = cbrt(m0)
        val s = cbrt(s0)
        return doubleArrayOf(
            0.2104542553 * l + 0.793617785 * m - 0.0040720468 * s,
            1.9779984951 * l - 2.428592205 * m + 0.4505937099 * s,
            0.0259040371 * l + 0.7827717662 * m - 0.808675766 * s,
        )
    }

    /** OKLCH for a colour. */
    fun oklch(color: Int): Oklch {
        val (l, a, b) = oklab(color)
        // Chroma is the length of the (a, b) vector, and hue is its angle.
        val c = hypot(a, b)
        // atan2 returns −180..180 degrees; adding 360 and then taking % 360 maps, for example, −90
        // to 270.
        val h = (Math.toDegrees(atan2(b, a)) + 360) % 360
        return Oklch(l, c, h)
    }

    /** Build a colour from OKLCH, desaturating if it falls outside the sRGB gamut. */
    fun oklchToColor(l: Double, c: Double, h: Double): Int {
        // Negative chroma is clamped to 0 before conversion.
        var chroma = max(0.0, c)
        var lin = oklchToLinear(l, chroma, h)
        // Step chroma down until every linear channel is within gamut.
        while (chroma > 0 && lin.any { it < -1e-4 || it > 1.0001 }) {
            // Each pass lowers chroma by 0.002 at fixed l and h, so a start of 0.12 takes at most
            // 60 passes. The 1e-4 slack in the test ignores rounding noise, and the clamps below
            // absorb what remains.
            chroma = max(0.0, chroma - 0.002)
            lin = oklchToLinear(l, chroma, h)
        }
        // Each channel is clamped to 0..1 before gamma encoding and to 0..255 after, so every
        // packed result is a valid opaque colour.
        return rgb(
            jsRound(linearToSrgb(lin[0].coerceIn(0.0, 1.0)).coerceIn(0.0, 255.0)),
            jsRound(linearToSrgb(lin[1].coerceIn(0.0, 1.0)).coerceIn(0.0, 255.0)),
            jsRound(linearToSrgb(lin[2].coerceIn(0.0, 1.0)).coerceIn(0.0, 255.0)),
        )
    }

    /** Shortest angular distance between two hues. */
    fun hueGap(a: Double, b: Double): Double {
        // % 360 folds differences beyond a full turn. For example, a = 350 and b = 10 give raw
        // 340, which is returned as 20.
        val raw = abs(a - b) % 360
        return if (raw > 180) 360 - raw else raw
    }

    // --- internals ---------------------------------------------------------------

    private fun oklchToLinear(l: Double, c: Double, h: Double): DoubleArray {
        // This is the inverse of oklab: polar l, c, h go back to a and b, and then through the
        // inverse matrices.
        val rad = Math.toRadians(h)
        val a = c * cos(rad)
        val b = c * sin(rad)
        val l0 = l + 0.3963377774 * a + 0.2158037573 * b
        val m0 = l - 0.1055613458 * a - 0.0638541728 * b
        val s0 = l - 0.0894841775 * a - 1.291485548 * b
        // Cubing undoes the cube roots taken in oklab. The result is linear sRGB, which can fall
        // outside 0..1 for out-of-gamut inputs.
        val lc = l0.pow(3)
        val mc = m0.pow(3)
        val sc = s0.pow(3)
        return doubleArrayOf(
            4.0767416621 * lc - 3.3077115913 * mc + 0.2309699292 * sc,
            -1.2684380046 * lc + 2.6097574011 * mc - 0.3413193965 * sc,
            -0.0041960863 * lc - 0.7034186147 * mc + 1.707614701 * sc,
        )
    }

    /**
     * Plain Euclidean distance over L, a and b; closest uses it only for neutral colours.
     */
    private fun oklabDistance(x: Int, y: Int): Double {
        val p = oklab(x)
        val q = oklab(y)
        val dl = p[0] - q[0]
        val da = p[1] - q[1]
        val db = p[2] - q[2]
        return sqrt(dl * dl + da * da + db * db)
    }

    /**
     * Standard sRGB decoding: a linear segment near black and a 2.4 power curve above it.
     */
    private fun srgbToLinear(channel: Int): Double {
        val c = channel / 255.0
        return if (c <= 0.04045) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    /** Linear channel (0..1) → sRGB channel (0..255). */
    private fun linearToSrgb(c: Double): Double =
        255 * (if (c <= 0.0031308) 12.92 * c else 1.055 * c.pow(1 / 2.4) - 0.055)

    /** JS `Math.round` (half toward +∞), not Kotlin's half-even. */
    private fun jsRound(value: Double): Int = floor(value + 0.5).toInt()

    /**
     * Colours are packed ARGB ints; the alpha byte is ignored when channels are read.
     */
    private fun red(color: Int): Int = (color shr 16) and 0xFF
    private fun green(color: Int): Int = (color shr 8) and 0xFF
    private fun blue(color: Int): Int = color and 0xFF

    /**
     * Alpha is always set to 0xFF, so every built colour is opaque. Channels are not masked, so
     * they must already be within 0..255.
     */
    private fun rgb(r: Int, g: Int, b: Int): Int =
        (0xFF shl 24) or (r shl 16) or (g shl 8) or b

    /** OKLCH components — l lightness 0..1, c chroma, h hue in degrees 0..360. */
    data class Oklch(val l: Double, val c: Double, val h: Double)

    /** The page background: pure black. */
    const val BACKGROUND = 0xFF000000.toInt()

    /** Brand-neutral surface and text tokens. */
    const val TEXT = 0xFFFFFFFF.toInt()
    /**
     * Like every colour here, the hex literal exceeds the Int range; .toInt() reinterprets it as
     * the signed Int used for packed ARGB.
     */
    const val PAGE = 0xFF0C0E12.toInt()
    const val SURFACE = 0xFF1A1A1A.toInt()
    const val SURFACE_HOVER = 0xFF2A2A2A.toInt()
    const val BORDER = 0xFF333333.toInt()
}
