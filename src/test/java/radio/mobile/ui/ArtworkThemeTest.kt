package radio.mobile.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import java.net.URL
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import radio.mobile.TestRadio

@RunWith(RobolectricTestRunner::class)
class ArtworkThemeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val accents = mutableMapOf<String, Color?>()

    /** The accent of the artwork the server serves for [uri] (one colour per image). */
    private fun accentOf(uri: String) = accents.getOrPut(uri) {
        ArtworkThemeColor.accentFromBitmap(URL(uri).openStream().use(BitmapFactory::decodeStream))
    }

    @Test
    fun theArtworkColourTintsTheScreenPalette() {
        val app = TestRadio.launchApp()
        val service = TestRadio.listen(compose, app).get()
        val screen = app.get().window.decorView

        // The selected page dot is drawn in the palette's accent (MaterialTheme primary); the
        // server's clock may first have to reach an item with artwork.
        TestRadio.playUntil(60_000) {
            val artwork = LeanBackViewModelMapper.map(service.snapshot, TestRadio.config).artworkUri
            val accent = artwork?.let(::accentOf) ?: return@playUntil false
            val dot = compose.onNodeWithContentDescription("Show player").fetchSemanticsNode().boundsInWindow.center
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            accent != ArtworkThemeColor.fallbackAccent && Color(bitmap.getPixel(dot.x.toInt(), dot.y.toInt())) == accent
        }
    }
}
