/*
 * Wraps content in a fixed dark Material 3 scheme. Only primary and surfaceVariant are swapped for
 * the palette's accent and surfaceVariant.
 */
package radio.mobile.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * LeanBackTheme always overrides primary and surfaceVariant here, so only the other roles reach
 * the UI as written.
 */
private val LeanBackColors = darkColorScheme(
    primary = Color(0xFFA855F7),
    onPrimary = Color(0xFFFAF5FF),
    secondary = Color(0xFFEC4899),
    onSecondary = Color(0xFFFAF5FF),
    tertiary = Color(0xFF6366F1),
    onTertiary = Color(0xFFFFFFFF),
    background = Color(0xFF09020F),
    onBackground = Color(0xFFFAF5FF),
    surface = Color(0xFF12061F),
    onSurface = Color(0xFFFAF5FF),
    surfaceVariant = Color(0xFF2A123D),
    onSurfaceVariant = Color(0xFFE9D5FF),
    outline = Color(0xFF7E22CE)
)

@Composable
fun LeanBackTheme(
    palette: ArtworkThemePalette = ArtworkThemeColor.paletteFor(null),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = LeanBackColors.copy(
            primary = palette.accent,
            surfaceVariant = palette.surfaceVariant
        ),
        content = content
    )
}
